/*
 * Checks the HTML parsing behind item pages. Each test serves a page from a MockWebServer that
 * stands in for the wiki host, runs ItemDetailTask for "/Gear" and inspects the ItemInfo passed to
 * its callback. icon and row build the page's icon cells and rows. parse wraps a body fragment in
 * an HTML page, and fetch serves any response, waits for the callback and confirms the requested
 * path.
 */
package com.veldarex.factorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.veldarex.factorio.common.ItemDetailTask;
import com.veldarex.factorio.model.ItemInfo;
import com.veldarex.factorio.model.SimpleItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailTaskTest {
    /**
     * An infobox header with the target's colour, link, image, name and category, followed by two
     * property rows; the tests expect only the first row, cut to "100".
     */
    private static final String HEADER = "<table class=\"infobox\"><tr><td class=\"infobox-header\">"
            + "<div class=\"factorio-icon\" style=\"background-color:#999;\"><a href=\"/Gear\"><img src=\"/Gear.png\"></a></div>"
            + "<div class=\"infobox-header-text\"><span>Gear</span><p>Intermediate products</p></div></td></tr></table>"
            + "<div class=\"border-top\"><p>Stack size</p><p>100 (200 with bonus)</p></div>"
            + "<div class=\"border-top\"><p>Colour</p><p>grey</p></div>";

    private MockWebServer server;

    private static String icon(String name, String count) {
        return "<div class=\"factorio-icon\" style=\"background-color:#123456\"><a href=\"/" + name + "\" title=\"" + name
                + "\"><img src=\"/" + name + ".png\"></a><div class=\"factorio-icon-text\"><div>" + count + "</div></div></div>";
    }

    private static String row(String... icons) {
        return "<div class=\"infobox-vrow-value\">" + String.join("", icons) + "</div>";
    }

    private ItemInfo parse(String body) throws Exception {
        return fetch(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>" + body + "</body></html>"));
    }

    private ItemInfo fetch(MockResponse response) throws Exception {
        server.enqueue(response);
        // A list is used instead of a plain field, so a null result still counts as delivered once
        // it has been added.
        List<ItemInfo> results = new ArrayList<>();
        new ItemDetailTask(info -> {
            results.add(info);
            return Unit.INSTANCE;
        }).execute("/Gear");
        Loopback.idleUntil(() -> !results.isEmpty());
        assertEquals("/Gear", server.takeRequest().getPath());
        return results.get(0);
    }

    private static String names(List<SimpleItem> items) {
        StringBuilder names = new StringBuilder();
        // Each item becomes "name count;", so the expected strings list the entries in order.
        for (SimpleItem item : items) names.append(item.getName()).append(' ').append(item.getCount()).append(';');
        return names.toString();
    }

    @Before
    public void setUp() throws Exception {
        server = Loopback.serve("factorio.wiki.host");
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stop(server, "factorio.wiki.host");
    }

    @Test
    public void parsesTabbedInfobox() throws Exception {
        // Within each tab the first row becomes Recipe and the second Total Raw. The expensive
        // tab's second row has no time icon, and the test expects no Total Raw there.
        ItemInfo info = parse(HEADER
                + "<div class=\"tabbertab\" title=\"Normal mode\">" + row(icon("time", "0.5"), icon("Plate", "2"))
                + row(icon("time", "3.7"), icon("Ore", "2")) + "</div>"
                + "<div class=\"tabbertab\" title=\"Expensive mode\">" + row(icon("time", "0.5"), icon("Plate", "4"))
                + row(icon("Ore", "4")) + "</div>");

        assertEquals("Gear", info.getTarget().getName());
        assertEquals("Intermediate products", info.getTarget().getCategory());
        assertEquals("/Gear", info.getTarget().getLink());
        assertEquals("/Gear.png", info.getTarget().getResource());
        assertEquals("#999", info.getTarget().getColor());
        Map<String, ? extends Map<String, ArrayList<SimpleItem>>> modes = info.getMaterialInfo();
        // Mode names come from the tab titles, in page order.
        assertEquals("[Normal mode, Expensive mode]", modes.keySet().toString());
        assertEquals("time 0.5;Plate 2;", names(modes.get("Normal mode").get("Recipe")));
        assertEquals("time 3.7;Ore 2;", names(modes.get("Normal mode").get("Total Raw")));
        assertEquals("/Ore", modes.get("Normal mode").get("Total Raw").get(1).getLink());
        assertEquals("#123456", modes.get("Normal mode").get("Total Raw").get(1).getColor());
        assertEquals("[Recipe]", modes.get("Expensive mode").keySet().toString());
        // The bracketed bonus text and the Colour row are both absent from the result.
        assertEquals("{Stack size=100}", info.getAdditionalInfo().toString());
    }

    @Test
    public void pageWithoutTabsIsNormalModeAndPageWithoutInfoboxIsEmpty() throws Exception {
        // Rows outside any tab are filed under "Normal mode", with the second row again as Total
        // Raw.
        ItemInfo info = parse(HEADER + row(icon("time", "1"), icon("Plate", "1")) + row(icon("time", "4.2"), icon("Ore", "1")));
        assertEquals("[Normal mode]", info.getMaterialInfo().keySet().toString());
        assertEquals("time 4.2;Ore 1;", names(info.getMaterialInfo().get("Normal mode").get("Total Raw")));

        // Without the infobox table the whole page, rows included, yields a default ItemInfo whose
        // target name is empty.
        ItemInfo empty = parse("<h1>Gear</h1>" + row(icon("time", "1")));
        assertEquals(new ItemInfo(), empty);
        assertFalse(empty.getTarget().getName().length() > 0);
    }

    @Test
    public void failedFetchGivesNull() throws Exception {
        // A 500 response delivers null to the callback.
        assertNull(fetch(new MockResponse().setResponseCode(500)));
    }
}
