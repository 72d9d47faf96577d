/*
 * Shared by the test classes and AppLauncher. serve and stop bracket each test that needs a
 * server, and idleUntil is the one wait they all use for work that completes on the main looper.
 */
package com.veldarex.factorio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.MockWebServer;

/** A loopback server standing where the given host setting points, and a bounded wait on the main looper. */
public final class Loopback {
    private Loopback() {}

    public static MockWebServer serve(String hostProperty) throws IOException {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system choose a free port, which is then written into the property as a
        // base URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(hostProperty, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Stops the server and points the host setting back at a port where nothing listens. */
    public static void stop(MockWebServer server, String hostProperty) throws IOException {
        if (server != null) server.shutdown();
        System.setProperty(hostProperty, "http://127.0.0.1:9");
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting on the main looper");
            // The pause gives background threads time to post their results before the next idle.
            Thread.sleep(10);
        }
    }
}
