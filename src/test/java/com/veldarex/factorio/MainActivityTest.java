/*
 * Checks the home screen: loading the category list from the API host, the fallback when that
 * fails, the link between the pager and the bottom navigation, and the menu actions. Only tests
 * that call Loopback.serve get a server. The others expect the bundled home data that a failed
 * request also yields, whose first row is "Wooden chest". launch waits until the first page's list
 * shows a row, which holds for both sources.
 */
package com.veldarex.factorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.veldarex.factorio.activity.ItemDetailActivity;
import com.veldarex.factorio.activity.MainActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Four categories keyed "0" to "3"; only the first has items, two of them, so it alone fills
     * the first page's list.
     */
    private static final String HOME = "{\"info\":{"
            + "\"0\":{\"name\":\"A\",\"resource\":\"/a.png\",\"items\":[{\"name\":\"Gear\",\"link\":\"/Gear\"},{\"name\":\"Belt\",\"link\":\"/Belt\"}]},"
            + "\"1\":{\"name\":\"B\",\"resource\":\"/b.png\",\"items\":[]},"
            + "\"2\":{\"name\":\"C\",\"resource\":\"/c.png\",\"items\":[]},"
            + "\"3\":{\"name\":\"D\",\"resource\":\"/d.png\",\"items\":[]}}}";

    private MockWebServer server;

    /**
     * Runs even when no server was started, since stop accepts null and always resets the host
     * property.
     */
    @After
    public void tearDown() throws Exception {
        Loopback.stop(server, "factorio.api.host");
    }

    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // firstList can be null before the first page exists, hence the null check before counting
        // rows.
        Loopback.idleUntil(() -> firstList(activity) != null && firstList(activity).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView firstList(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static String firstRowName(MainActivity activity) {
        return ((TextView) firstList(activity).getChildAt(0).findViewById(R.id.txt_home_item)).getText().toString();
    }

    @Test
    public void homeFromServerBecomesFourPages() throws Exception {
        server = Loopback.serve("factorio.api.host");
        server.enqueue(new MockResponse().setBody(HOME));
        MainActivity activity = launch();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/home", request.getPath());
        assertEquals("{}", request.getBody().readUtf8());
        // There is one pager page per category in the response.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(2, firstList(activity).getAdapter().getItemCount());
        assertEquals("Gear", firstRowName(activity));
    }

    @Test
    public void failedRequestFallsBackToBundledHome() throws Exception {
        server = Loopback.serve("factorio.api.host");
        // Both an error status and a refused connection, from the closed port set below, must end
        // on the bundled home list.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        assertEquals("Wooden chest", firstRowName(launch()));

        System.setProperty("factorio.api.host", "http://127.0.0.1:9");
        assertEquals("Wooden chest", firstRowName(launch()));
    }

    @Test
    public void bottomNavigationAndPagerFollowEachOther() throws Exception {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);

        // Selecting action_2 moves the pager to page 2, and setting page 3 checks menu item 3 and
        // unchecks item 0, so each side follows the other.
        navigation.setSelectedItemId(R.id.action_2);
        assertEquals(2, pager.getCurrentItem());
        navigation.setSelectedItemId(R.id.action_0);
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(3);
        assertTrue(navigation.getMenu().getItem(3).isChecked());
        assertFalse(navigation.getMenu().getItem(0).isChecked());
        pager.setCurrentItem(1);
        assertTrue(navigation.getMenu().getItem(1).isChecked());
        assertFalse(navigation.getMenu().getItem(3).isChecked());
    }

    @Test
    public void tappingARowOpensItsDetail() throws Exception {
        MainActivity activity = launch();
        // The first bundled row opens the detail screen with that row's link as the extra.
        firstList(activity).getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/Wooden_chest", started.getStringExtra("link"));
    }

    @Test
    public void shareAndFeedbackOpenChoosers() throws Exception {
        MainActivity activity = launch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share wraps a plain-text send intent in a chooser, and its text is the app's store page
        // address.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.veldarex.factorio", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        // Feedback is also a chooser, wrapped around an email intent with one recipient.
        Intent email = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void instagramFallsBackToTheWebWithoutTheApp() throws Exception {
        MainActivity activity = launch();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample_user"));
        // Only the web address has a registered activity, and checkActivities makes starts that
        // cannot be resolved throw. The intent aimed at the app's package therefore fails, and the
        // app must fall back to the web intent with no package set.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_instagram));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getPackage());
        assertEquals("http://instagram.com/sample_user", started.getDataString());

        // With the check off every start succeeds, so the first attempt, aimed at the app's own
        // package, is the one recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_instagram));
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void rateDialogOpensTheStoreOnlyFromItsPositiveButton() throws Exception {
        MainActivity activity = launch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rate_please),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The test expects the negative button's text in gray9 while the dialog is open.
        assertEquals(activity.getResources().getColor(R.color.gray9),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The test waits on the main looper for the dismissal before checking that the negative
        // button started nothing.
        Loopback.idleUntil(() -> !dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        // A second dialog is opened because the first one was dismissed.
        Dialog second = ShadowDialog.getLatestDialog();
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.idleUntil(() -> !second.isShowing());
        // Only the positive button opens the store listing, through a market URI.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.veldarex.factorio", store.getDataString());
    }
}
