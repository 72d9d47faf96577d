/*
 * Renders one screen of the app under Robolectric with native graphics and reports what it shows.
 * launch picks the activity from the link property and blocks in Loopback.idleUntil until that
 * screen's content has arrived, failing at Loopback's timeout. Only after that does it walk the
 * view tree with printTexts and draw the decor view into a bitmap, so both outputs show the loaded
 * state rather than the first empty frame.
 */
package com.veldarex.factorio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldarex.factorio.activity.ItemDetailActivity;
import com.veldarex.factorio.activity.MainActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: start.sh runs it by name to do the Android host's part. It launches MainActivity, or
 * ItemDetailActivity with the system property "link" as its extra (as `am start` would), lets the
 * main looper run until the request has come back, then prints the visible texts and saves a PNG
 * of the window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        String link = System.getProperty("link", "");
        Activity activity;
        // An empty or absent link selects the home screen; any other value is passed unchanged as
        // the detail screen's link extra.
        if (link.isEmpty()) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The home list counts as loaded once the recycler view exists and has laid out at
            // least one row.
            Loopback.idleUntil(() -> activity.findViewById(R.id.recycler_view) != null
                    && ((ViewGroup) activity.findViewById(R.id.recycler_view)).getChildCount() > 0);
        } else {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class).putExtra("link", link);
            activity = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
            // The detail screen hides its progress view once it has handled a response, error
            // responses included, so this also ends the wait after a failed request.
            Loopback.idleUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + (link.isEmpty() ? "" : " " + link));
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window saved as target/screen.png");
    }

    private static void printTexts(View view) {
        // Returning here prunes the whole subtree, so text inside a hidden or fully clipped parent
        // is never printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
