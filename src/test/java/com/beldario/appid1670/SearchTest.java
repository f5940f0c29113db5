/*
 * Robolectric tests that drive SearchActivity and RoutingActivity through their views and check
 * the intent each screen returns. The static helpers build one chain: search opens a tab and types
 * a query, addresses and waitForRow reach the resulting rows, and chosen clicks one and hands back
 * the result intent. The routing tests add choose, which picks from the latest dialog's list. They
 * also use Robolectric's shadows to pass a search result back to the form that asked for it.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.map_module.MapActivity;
import com.beldario.appid1670.map_module.RoutingActivity;
import com.beldario.appid1670.map_module.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs before every test, so each test starts from what Host.installGuide sets up.
     */
    @Before
    public void network() throws Exception {
        Host.installGuide();
    }

    /**
     * Launches with an empty intent, clicks the tab by its view id, then types the query. The
     * places and categories tests read the list straight after this returns, so those lists must
     * already be filled; only the address tab is waited for.
     */
    static SearchActivity search(int tab, String query) {
        SearchActivity search = Host.launch(SearchActivity.class, new Intent());
        search.findViewById(tab).performClick();
        ((EditText) search.findViewById(R.id.search_query)).setText(query);
        return search;
    }

    /**
     * The address list is found as child 1 of search_content rather than by an id, so reordering
     * that layout's children breaks every address check.
     */
    static ListView addresses(SearchActivity search) {
        return (ListView) ((android.view.ViewGroup) search.findViewById(R.id.search_content)).getChildAt(1);
    }

    /**
     * The RESULT_OK assertion fails the test before any intent is read when the clicked view did
     * not set a result.
     */
    static Intent chosen(SearchActivity search, View row) {
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent();
    }

    /**
     * Address rows arrive later, so this polls until an adapter exists and has at least one row.
     * It then builds row 0 with no recycled view and checks its title; only the first row is ever
     * checked.
     */
    static View waitForRow(final ListView list, final String title) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.search_by_address_adapter_title)).getText().toString());
        return row;
    }

    /** J17: a place found by name goes back as the chosen point; a category opens its map. */
    @Test
    public void placesAndCategories() throws Exception {
        // The places tab gives exactly one row for "bridge", read without waiting.
        SearchActivity search = search(R.id.search_tab_places, "bridge");
        ListView list = (ListView) search.findViewById(R.id.search_list);
        assertEquals(1, list.getAdapter().getCount());
        // The chosen point carries the name, the server id as a string ("103") and the latitude as
        // a double.
        Intent point = chosen(search, list.getAdapter().getView(0, null, list));
        assertEquals("Stone Bridge", point.getStringExtra("name"));
        assertEquals("103", point.getStringExtra("search_server_id"));
        assertEquals(47.5020, point.getDoubleExtra("latitude", 0), 1e-9);

        search = search(R.id.search_tab_categories, "foo");
        list = (ListView) search.findViewById(R.id.search_list);
        list.getAdapter().getView(0, null, list).performClick();
        // A category does not set a result: it starts MapActivity through the application, so the
        // intent is read from the application's shadow with the category in the url extra.
        Intent map = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("2", map.getStringExtra("url"));
    }

    /** J17: an address from the own table, else from Yandex, else from Bing; coordinates as typed, none when not a number. */
    @Test
    public void addressesAndCoordinates() throws Exception {
        // Each address query launches a fresh SearchActivity. For "Mill Road" and "Lakeport" the
        // first title differs from the typed text, so the row shows the matched address, not the
        // query.
        SearchActivity search = search(R.id.search_tab_address, "River Road 3");
        assertEquals("River Road 3", chosen(search, waitForRow(addresses(search), "River Road 3")).getStringExtra("name"));

        search = search(R.id.search_tab_address, "Mill Road");
        Intent point = chosen(search, waitForRow(addresses(search), "Mill Road 12, Brunnwald"));
        assertEquals(8.5150, point.getDoubleExtra("longitude", 0), 1e-9);

        search = search(R.id.search_tab_address, "Lakeport");
        assertEquals(47.6210, chosen(search, waitForRow(addresses(search), "Lakeport Harbour")).getDoubleExtra("latitude", 0), 1e-9);

        // Pressing search with every coordinate field empty must set no result intent.
        search = search(R.id.search_tab_coordinates, "");
        search.findViewById(R.id.search_coordinates_search).performClick();
        assertEquals(null, shadowOf(search).getResultIntent());
        ((EditText) search.findViewById(R.id.search_coordinates_latitude_start1)).setText("47");
        ((EditText) search.findViewById(R.id.search_coordinates_latitude_end1)).setText("5051");
        ((EditText) search.findViewById(R.id.search_coordinates_longitude_start1)).setText("8");
        ((EditText) search.findViewById(R.id.search_coordinates_longitude_end1)).setText("25");
        // Here the search button is the clicked view. Degrees 47 with fraction 5051 must give
        // exactly 47.5051 (tolerance 0), and 8 with 25 gives 8.25.
        point = chosen(search, search.findViewById(R.id.search_coordinates_search));
        assertEquals(8.25, point.getDoubleExtra("longitude", 0), 1e-6);
        assertEquals(47.5051, point.getDoubleExtra("latitude", 0), 0);
    }

    /**
     * Picks an entry of the newest AlertDialog by position; no view is passed, and the same number
     * serves as position and id.
     */
    static void choose(int item) {
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, item, item);
    }

    /** J18: no start asks for one; start at my location, end from the search, on foot: the form returns both points and the mode. */
    @Test
    public void routingReturnsStartEndAndMode() throws Exception {
        // The location is set before launch so that the "my location" choice has a point to take.
        Host.setLocation(47.5026, 8.5041);
        RoutingActivity routing = Host.launch(RoutingActivity.class, new Intent());
        // Go with no start chosen only shows a dialog; no result intent is set.
        routing.findViewById(R.id.routing_go).performClick();
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(routing).getResultIntent());

        routing.findViewById(R.id.routing_start).performClick();
        // Item 0 of the start menu takes the location set above; item 1 of the end menu asks for a
        // search result.
        choose(0);
        routing.findViewById(R.id.routing_end).performClick();
        choose(1);
        // The search is launched by hand with the very intent RoutingActivity started. Its result
        // goes back through receiveResult with that same intent, so the shadow matches it to the
        // pending request.
        ShadowActivity.IntentForResult request = shadowOf(routing).getNextStartedActivityForResult();
        SearchActivity search = Host.launch(SearchActivity.class, request.intent);
        ((EditText) search.findViewById(R.id.search_query)).setText("castle");
        ListView list = (ListView) search.findViewById(R.id.search_list);
        // The click goes to the row's search_by_address_adapter_layout view, not to the row
        // itself.
        Intent castle = chosen(search, list.getAdapter().getView(0, null, list).findViewById(R.id.search_by_address_adapter_layout));
        shadowOf(routing).receiveResult(request.intent, Activity.RESULT_OK, castle);

        // The mode is picked before Go. The returned start latitude is the location set above
        // (47.5026), and the end is the castle's 47.5085.
        routing.findViewById(R.id.routing_foot).performClick();
        routing.findViewById(R.id.routing_go).performClick();
        Intent route = shadowOf(routing).getResultIntent();
        assertEquals("foot", route.getStringExtra("routingType"));
        assertEquals(47.5026, route.getDoubleExtra("startLat", 0), 1e-6);
        assertEquals(47.5085, route.getDoubleExtra("endLat", 0), 1e-6);
    }

    /** My location outside the map's borders gives the map's centre. */
    @Test
    public void startOutsideTheMapIsTheCentre() throws Exception {
        // 48.2, 9.1 lies outside the map's borders, so the start field shows the centre as
        // "latitude, longitude" instead of this point.
        Host.setLocation(48.2, 9.1);
        RoutingActivity routing = Host.launch(RoutingActivity.class, new Intent());
        routing.findViewById(R.id.routing_start).performClick();
        choose(0);
        assertEquals("47.505, 8.507", ((TextView) routing.findViewById(R.id.routing_start)).getText().toString());
    }
}
