/*
 * Checks the item detail screen against a MockWebServer that stands in for the API host. setUp
 * publishes the server's address before each test, and tearDown points the host away again, so
 * every activity a test opens talks to that test's server. open launches the screen for the link
 * "/Gear", feeds it one canned response and waits until the progress view is gone; the assertions
 * then read the views directly. item and modes build the JSON the screen receives, and grid,
 * section and tap find and click the icons.
 */
package com.veldarex.factorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.veldarex.factorio.activity.ItemDetailActivity;
import com.veldarex.factorio.activity.MainActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {
    /**
     * A full response: one combined mode whose recipe ends with the target itself, two info rows,
     * and five applicable groups in an order that differs from the one the screen shows.
     */
    private static final String GEAR = "{\"target\":{\"name\":\"Gear\",\"category\":\"Intermediate products\",\"link\":\"/Gear\",\"color\":\"#999\"},"
            + "\"material\":{\"Normal mode & expensive mode\":{"
            + "\"Recipe\":[" + item("time", "0.5") + "," + item("Plate", "2") + "," + item("Gear", "1") + "],"
            + "\"Total Raw\":[" + item("time", "3.7") + "," + item("Ore", "2") + "]}},"
            + "\"info\":{\"Stack size\":\"100\",\"Health\":\"50\"},"
            + "\"applicable\":{\"Used as fuel by\":[" + item("Furnace", "") + "],"
            + "\"Consumed by\":[" + item("Belt", "") + "," + item("Logistics (research)", "") + "],"
            + "\"Other\":[" + item("Other", "") + "],"
            + "\"Required technologies\":[" + item("Automation", "") + "],"
            + "\"Produced by\":[" + item("Manual crafting", "") + "," + item("Assembler", "") + "]}}";

    private MockWebServer server;

    /**
     * Every entry gets the same colour and a link made by putting a slash before the name, so
     * "Plate" links to "/Plate".
     */
    private static String item(String name, String count) {
        return "{\"name\":\"" + name + "\",\"link\":\"/" + name + "\",\"color\":\"#123456\",\"count\":\"" + count + "\"}";
    }

    /**
     * Only the target name and the material map are filled, so a test can vary the modes alone;
     * the argument is spliced in raw, and an empty string gives an empty map.
     */
    private static String modes(String modes) {
        return "{\"target\":{\"name\":\"X\"},\"material\":{" + modes + "}}";
    }

    @Before
    public void setUp() throws Exception {
        server = Loopback.serve("factorio.api.host");
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stop(server, "factorio.api.host");
    }

    private ItemDetailActivity open(MockResponse response) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class).putExtra("link", "/Gear");
        ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        // This is checked before a response is enqueued: the request cannot finish yet, so the
        // spinner must be showing at this point.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        server.enqueue(response); // the server holds the request until now
        Loopback.idleUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static RecyclerView grid(ItemDetailActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static ViewGroup section(ItemDetailActivity activity, int index) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_applicables)).getChildAt(index);
    }

    /**
     * Clicks the icon of one grid cell and returns the activity it started, or null if the click
     * started nothing. The cell must already be laid out, or findViewHolderForAdapterPosition
     * returns null and this throws.
     */
    private static Intent tap(ItemDetailActivity activity, RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_recipe_item).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheItemFromTheServer() throws Exception {
        ItemDetailActivity activity = open(new MockResponse().setBody(GEAR));

        // The screen posts the link as the name field of a JSON object, with the slash escaped as
        // "\/".
        assertEquals("{\"name\":\"\\/Gear\"}", server.takeRequest().getBody().readUtf8());
        assertEquals("Gear", text(activity.getWindow().getDecorView(), R.id.txt_target_name));
        assertEquals("Intermediate products", text(activity.getWindow().getDecorView(), R.id.txt_target_category));
        assertEquals(View.GONE, activity.findViewById(R.id.rg_mode).getVisibility());
        // Three recipe entries arrive but only two are shown, time and Plate, without the trailing
        // Gear entry, which is the target itself; the raw list keeps both of its entries.
        assertEquals(2, grid(activity, R.id.recycler_view_recipe).getAdapter().getItemCount());
        assertEquals(2, grid(activity, R.id.recycler_view_raw).getAdapter().getItemCount());
        ViewGroup properties = activity.findViewById(R.id.layout_property_list);
        assertEquals(2, properties.getChildCount());
        assertEquals("Stack size", text(properties.getChildAt(0), R.id.txt_property_key));
        assertEquals("100", text(properties.getChildAt(0), R.id.txt_property_value));
        // Four sections appear in this fixed order whatever the order in the response, and the
        // "Other" group is not shown at all.
        String[] titles = {"Required technologies", "Produced by", "Consumed by", "Used as fuel by"};
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.layout_applicables)).getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(section(activity, i), R.id.txt_applicable_title));
        }
    }

    @Test
    public void modeSwitchShowsEachModesMaterials() throws Exception {
        String normal = "\"Recipe\":[" + item("time", "1") + "," + item("A", "1") + "," + item("X", "1") + "],\"Total Raw\":[" + item("A", "1") + "]";
        String expensive = "\"Recipe\":[" + item("time", "1") + "," + item("A", "2") + "," + item("B", "3") + "," + item("X", "1") + "],\"Total Raw\":[" + item("A", "2") + "]";
        ItemDetailActivity activity = open(new MockResponse().setBody(
                modes("\"Normal mode\":{" + normal + "},\"Expensive mode\":{" + expensive + "}")));
        // Two separate modes make the switch visible. The normal recipe shows first (time and A),
        // and checking rb_mode1 switches to the expensive one (time, A and B).
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rg_mode).getVisibility());
        assertEquals(2, grid(activity, R.id.recycler_view_recipe).getAdapter().getItemCount());
        ((RadioGroup) activity.findViewById(R.id.rg_mode)).check(R.id.rb_mode1);
        assertEquals(3, grid(activity, R.id.recycler_view_recipe).getAdapter().getItemCount());

        // A single combined mode with no lists hides the switch and both material blocks.
        activity = open(new MockResponse().setBody(modes("\"Normal mode & expensive mode\":{}")));
        assertEquals(View.GONE, activity.findViewById(R.id.rg_mode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_recipe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_raw).getVisibility());

        // With no modes at all the header is still filled; only the material blocks are hidden.
        activity = open(new MockResponse().setBody(modes("")));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_recipe).getVisibility());
        assertEquals("X", text(activity.getWindow().getDecorView(), R.id.txt_target_name));
    }

    @Test
    public void errorLeavesTheScreenEmpty() throws Exception {
        // A 404 leaves every field unfilled and sets no grid adapter, and the activity stays open
        // instead of finishing.
        ItemDetailActivity activity = open(new MockResponse().setResponseCode(404).setBody("no item"));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.txt_target_name));
        assertNull(grid(activity, R.id.recycler_view_recipe).getAdapter());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_applicables)).getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAnIconOpensThatItemExceptForNonItems() throws Exception {
        ItemDetailActivity activity = open(new MockResponse().setBody(GEAR));
        // Waits for the recipe grid's own layout, because tap needs view holders that already
        // exist.
        Loopback.idleUntil(() -> grid(activity, R.id.recycler_view_recipe).getChildCount() == 2);
        RecyclerView recipe = grid(activity, R.id.recycler_view_recipe);
        // Position 0 is the time entry, which opens nothing.
        assertNull(tap(activity, recipe, 0));
        Intent plate = tap(activity, recipe, 1);
        assertEquals(ItemDetailActivity.class.getName(), plate.getComponent().getClassName());
        assertEquals("/Plate", plate.getStringExtra("link"));

        // Section 0 is Required technologies and section 2 is Consumed by. A technology, Manual
        // crafting and the research entry open nothing, while a real item such as Assembler opens
        // its own detail page.
        assertNull(tap(activity, section(activity, 0).findViewById(R.id.recycler_view_applicable), 0));
        RecyclerView producedBy = section(activity, 1).findViewById(R.id.recycler_view_applicable);
        assertNull(tap(activity, producedBy, 0));
        assertEquals("/Assembler", tap(activity, producedBy, 1).getStringExtra("link"));
        assertNull(tap(activity, section(activity, 2).findViewById(R.id.recycler_view_applicable), 1));
    }

    @Test
    public void detailMenuGoesHomeToTheWikiAndUp() throws Exception {
        ItemDetailActivity activity = open(new MockResponse().setBody(GEAR));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking checks that both flags are set and ignores any other flags the intent carries.
        assertEquals(flags, home.getFlags() & flags);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_wiki_web));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The page link is appended to whatever the wiki host property holds at this moment.
        assertEquals(System.getProperty("factorio.wiki.host") + "/Gear", web.getDataString());

        // The toolbar's up item finishes this activity instead of starting another.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
