/*
 * Three independent checks. The two outline text views must read their outline from XML
 * attributes, the OkHttp wrapper must reach the API host with each HTTP method and report
 * failures, and LogUtil must format messages under a prefixed tag. field reads private view state
 * by reflection.
 */
package com.veldarex.factorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;
import com.veldarex.factorio.network.OkHttp;
import com.veldarex.factorio.ui.view.OutlineTextView;
import com.veldarex.factorio.ui.view.TypefaceOutlineTextView;
import com.veldarex.factorio.util.LogUtil;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ViewsAndHelpersTest {

    private static Object field(Object view, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so each view class must declare
        // strokeColor and strokeWidth itself; an inherited field makes this throw
        // NoSuchFieldException.
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    @Test
    public void outlineComesFromAttributesAndDrawingKeepsTheTextColour() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.outlineColor, "#ff0000")
                .addAttribute(R.attr.outlineWidth, "2")
                .addAttribute(R.attr.typefacePath, "fonts/missing.ttf")
                .build();
        // The width attribute of 2 is scaled by scaledDensity, and 0.5 is added without
        // truncating; at a scaledDensity of 1.0 that is 2.5 pixels.
        float px = activity.getResources().getDisplayMetrics().scaledDensity * 2 + 0.5f;
        TextView plain = new TextView(activity);
        TextView[] views = {new OutlineTextView(activity, attrs), new TypefaceOutlineTextView(activity, attrs)};
        for (TextView view : views) {
            assertEquals(Color.RED, field(view, "strokeColor"));
            assertEquals(px, (float) field(view, "strokeWidth"), 0.001f);
            view.setText("12");
            view.setTextColor(Color.WHITE);
            view.layout(0, 0, 100, 40);
            view.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
            // Drawing must leave the current text colour white and the paint's stroke width at the
            // outline width.
            assertEquals(Color.WHITE, view.getCurrentTextColor());
            assertEquals(px, view.getPaint().getStrokeWidth(), 0.001f);
        }
        // With a font path that loads no font, the typeface view is expected to keep the same
        // default typeface as a plain TextView.
        assertEquals(plain.getTypeface(), views[1].getTypeface());
    }

    @Test
    public void okHttpReachesTheServerWithEachMethodAndReportsFailures() throws Exception {
        MockWebServer server = Loopback.serve("factorio.api.host");
        try {
            List<String> heard = new ArrayList<>();
            server.enqueue(new MockResponse().setResponseCode(404).setBody("no such path"));
            new OkHttp().setPath("/missing").setBody("{}").setListener((res, err) -> {
                heard.add(res + "|" + err + "|" + (Looper.myLooper() == Looper.getMainLooper()));
                return Unit.INSTANCE;
            }).execute();
            Loopback.idleUntil(() -> !heard.isEmpty());
            // On a 404 the listener gets a null result and the response body as its error text,
            // and it runs on the main looper.
            assertEquals("null|no such path|true", heard.get(0));
            // A plain execute with a body is sent as a POST.
            assertEquals("POST", server.takeRequest().getMethod());

            for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("ok"));
            new OkHttp().setPath("/a").get();
            new OkHttp().setPath("/a").post();
            new OkHttp().setPath("/a").put();
            new OkHttp().setPath("/a").delete();
            List<String> methods = new ArrayList<>();
            for (int i = 0; i < 4; i++) methods.add(server.takeRequest().getMethod());
            // The four calls may reach the server in any order, so the methods are sorted before
            // they are compared.
            methods.sort(null);
            assertEquals("[DELETE, GET, POST, PUT]", methods.toString());
        } finally {
            Loopback.stop(server, "factorio.api.host");
        }
    }

    @Test
    public void logUtilFormatsUnderItsPrefixAndReportsBadFormats() {
        LogUtil.INSTANCE.w("Home", "%d items", 3);
        LogUtil.INSTANCE.e("Home", "%s failed", "load");
        // %d with a String argument cannot be formatted. LogUtil logs the IllegalFormatException
        // under its own tag instead of the message, so the Home tag gets only two entries.
        LogUtil.INSTANCE.w("Home", "%d items", "three");
        List<ShadowLog.LogItem> home = ShadowLog.getLogsForTag("GOHN(FACTORIO):Home");
        assertEquals(2, home.size());
        assertEquals("3 items", home.get(0).msg);
        assertEquals(Log.WARN, home.get(0).type);
        assertEquals("load failed", home.get(1).msg);
        assertEquals(Log.ERROR, home.get(1).type);
        List<ShadowLog.LogItem> own = ShadowLog.getLogsForTag("GOHN(FACTORIO):LogUtil");
        assertEquals(Log.ERROR, own.get(0).type);
        assertTrue(own.get(0).throwable instanceof java.util.IllegalFormatException);
    }
}
