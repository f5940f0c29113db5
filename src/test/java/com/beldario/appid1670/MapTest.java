/*
 * Exercises the map screens against the installed main DB and data served by StandInServer.
 * Covered are the easy map's directory, banner and search, a category's map with its sorting, info
 * window and filter, favourites and user points read back through FavoriteHelper, and the
 * categories list. The helpers read the list view that all these screens share, switch to the
 * online map to reach the GoogleMap's markers and listener fields, and find rows by the "name" of
 * each SearchResult.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.map_module.CategoriesListActivity;
import com.beldario.appid1670.map_module.FavoriteHelper;
import com.beldario.appid1670.map_module.FavoriteMapActivity;
import com.beldario.appid1670.map_module.MapActivity;
import com.beldario.appid1670.map_module.MapListAdapter;
import com.beldario.appid1670.map_module.SearchResult;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Built in setup so tests can store settings that a screen reads at launch.
     */
    MyPreferencesManager preferences;

    @Before
    public void network() throws Exception {
        Host.installGuide();
        preferences = new MyPreferencesManager(Host.app());
    }

    /**
     * Reads the adapter afresh on each call, since opening a category or filtering replaces it.
     */
    static ListAdapter list(android.app.Activity screen) {
        return ((ListView) screen.findViewById(R.id.map_listView)).getAdapter();
    }

    static String name(ListAdapter adapter, int position) {
        // Holds only for SearchResult rows; the directory's category rows would fail this cast.
        return ((SearchResult) adapter.getItem(position)).data.get("name");
    }

    static GoogleMap onlineMap(android.app.Activity screen) {
        // The idle lets the switch attach the map view before getMap is read.
        screen.findViewById(R.id.map_switch_to_map).performClick();
        Host.idle();
        return ((MapView) screen.findViewById(R.id.map_fragment_mymap)).getMap();
    }

    /** J14: the main map's directory lists the categories; a category's places fill the list and the map. */
    @Test
    public void directoryOpensACategory() throws Exception {
        EasyMapActivity map = Host.launch(EasyMapActivity.class, new Intent());
        ListView directory = (ListView) map.findViewById(R.id.map_listView);
        assertEquals(3, directory.getAdapter().getCount());
        // The list's first row lies below the tab strip, not under it.
        assertTrue(map.findViewById(R.id.map_fragment_container).getTop() >= map.findViewById(R.id.map_switcher_layout).getBottom());
        assertTrue(map.findViewById(R.id.map_switcher_layout).getBottom() > 0);
        // The click goes to the row view that getView built, so the row's own click handling opens
        // the category.
        directory.getAdapter().getView(0, null, directory).performClick();
        Host.idle();
        assertTrue(list(map) instanceof MapListAdapter);
        assertEquals(2, list(map).getCount());
        // One marker for each of the two listed places.
        assertEquals(2, onlineMap(map).markers.size());
    }

    /** J14: the main map places its banner once, however often the screen comes back. */
    @Test
    public void bannerIsPlacedOnce() throws Exception {
        preferences.saveStringPreferences("is_show_ads", "1");
        preferences.saveStringPreferences("admob_number_banner", "banner-1");
        org.robolectric.android.controller.ActivityController<EasyMapActivity> screen =
                org.robolectric.Robolectric.buildActivity(EasyMapActivity.class, new Intent()).setup();
        // Two pause and resume cycles mimic the screen coming back twice; any banner added on
        // resume would show up as an extra child.
        screen.pause().resume().pause().resume();
        android.view.ViewGroup main = (android.view.ViewGroup) screen.get().findViewById(R.id.map_main);
        int banners = 0;
        // Counts AdView children of map_main directly, so banners nested deeper are not counted.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof com.google.android.gms.ads.AdView) {
                banners++;
            }
        }
        assertEquals(1, banners);
    }

    /** J14: the easy search finds a place by name and keeps it as history; an address comes from Yandex, or else from Bing. */
    @Test
    public void easySearchFindsPlacesAndAddresses() throws Exception {
        final EasyMapActivity map = Host.launch(EasyMapActivity.class, new Intent());
        map.onOptionsItemSelected(new RoboMenuItem(R.id.easy_map_search));
        final ListView results = (ListView) map.findViewById(R.id.easy_search_results);
        EditText query = (EditText) map.findViewById(R.id.easy_search_query);
        // Before any text is typed, the first row reads "Sights".
        waitForRows(results, "Sights");
        query.setText("cast");
        waitForRows(results, "Old Castle");
        // Clicking the row's layout view puts the chosen place on the map, which happens after a
        // delay, hence the wait for exactly one point.
        results.getAdapter().getView(0, null, results).findViewById(R.id.search_by_address_adapter_layout).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.mapPoints.size() == 1;
            }
        });
        assertEquals("102", map.mapPoints.get(0).get("server_id"));
        map.onOptionsItemSelected(new RoboMenuItem(R.id.easy_map_search));
        query.setText("");
        waitForRows(results, "Old Castle");
        // The history alone (one row), not the rows of "cast" still on the list.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter().getCount() == 1;
            }
        });
        query.setText("School");
        waitForRows(results, "School Lane 4, Brunnwald");
        query.setText("Lakeport");
        waitForRows(results, "Lakeport Harbour");
        // A query that matches nothing has to empty the list.
        query.setText("Nowhere");
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter().getCount() == 0;
            }
        });
    }

    static void waitForRows(final ListView results, final String first) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can still be null while the search view sets itself up, and the
                // title is read from a freshly built view of row 0.
                return results.getAdapter() != null && results.getAdapter().getCount() > 0 && first.equals(
                        ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.search_by_address_adapter_title)).getText().toString());
            }
        });
    }

    /** J15: a category's places sorted by distance or by the menu's A-Z, on the map with their info window, narrowed by the menu's text filter. */
    @Test
    public void categoryMapSortsShowsInfoAndFilters() throws Exception {
        // The position is set before launch, so distances are taken from this point.
        Host.setLocation(47.5026, 8.5041);
        // Stored before launch so the list is built with this sort; with it, Town Museum comes
        // first and Old Castle second.
        preferences.saveIntPreferences("maplist_sort_type", 1);
        MapActivity map = Host.launch(MapActivity.class, new Intent().putExtra("url", "1"));
        assertEquals("Town Museum", name(list(map), 0));
        assertEquals("Old Castle", name(list(map), 1));
        // Afterwards Stone Bridge moves into second place and Old Castle into third.
        map.findViewById(R.id.easy_map_circle_small).performClick();
        assertEquals("Stone Bridge", name(list(map), 1));
        assertEquals("Old Castle", name(list(map), 2));

        GoogleMap google = onlineMap(map);
        // Clicking the first marker shows the info panel, which is the parent of
        // map_list_item_layout.
        google.markerClickListener.onMarkerClick(google.markers.get(0));
        View info = map.findViewById(R.id.map_list_item_layout);
        assertEquals(View.VISIBLE, ((View) info.getParent()).getVisibility());
        assertEquals("Town Museum", ((TextView) map.findViewById(R.id.map_list_title)).getText().toString());

        map.findViewById(R.id.map_switch_to_list).performClick();
        Host.idle();
        shadowOf(map).clickMenuItem(R.id.map_favorite_list_action_bar_search);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Bridge");
        Host.confirmLatestDialog();
        assertEquals(1, list(map).getCount());
        assertEquals("Bridge", ((TextView) map.findViewById(R.id.map_text_query)).getText().toString());
        // Tapping the query bar clears the filter, restoring all three places.
        map.findViewById(R.id.map_text_query_layout).performClick();
        assertEquals(3, list(map).getCount());
        shadowOf(map).clickMenuItem(R.id.map_favorite_list_action_bar_sort_by_name);
        assertEquals("Old Castle", name(list(map), 1));
    }

    /**
     * Builds a fresh view for the first row whose name matches, so clicks reach that row's own
     * listeners.
     */
    static View rowOf(ListView list, String place) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (place.equals(name(list.getAdapter(), i))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(place + " is not listed");
    }

    static String counter(android.app.Activity screen) {
        // Reads the number drawn inside the favourite counter's circle.
        return ((TextView) screen.findViewById(R.id.map_listview_favorite_counter).findViewById(R.id.circle_view_text)).getText().toString();
    }

    /** J16: the list star and the info window add favourites (status 2, then 0) and count them; the favourites map lists them and its star removes one. */
    @Test
    public void favouritesAreAddedListedAndRemoved() throws Exception {
        MapActivity map = Host.launch(MapActivity.class, new Intent().putExtra("url", "1"));
        FavoriteHelper favorites = new FavoriteHelper(map);
        // 102 starts at status 2; one click on its star sets 0 and the counter reads "1".
        assertEquals(2, favorites.getFavoriteStatus("102"));
        rowOf((ListView) map.findViewById(R.id.map_listView), "Old Castle").findViewById(R.id.map_list_favorite_icon).performClick();
        assertEquals(0, favorites.getFavoriteStatus("102"));
        assertEquals("1", counter(map));
        // The badge keeps its own colour; only its pressed state is light blue.
        android.graphics.drawable.StateListDrawable badge = (android.graphics.drawable.StateListDrawable)
                map.findViewById(R.id.map_listview_favorite_counter).findViewById(R.id.circle_view_layout).getBackground();
        assertEquals(0xFF1565C0, ((android.graphics.drawable.GradientDrawable) badge.getStateDrawable(1)).getColor().getDefaultColor());

        GoogleMap google = onlineMap(map);
        for (com.google.android.gms.maps.model.Marker marker : google.markers) {
            // Exact comparison picks out the marker at latitude 47.5020, whose info window is
            // expected to show Stone Bridge.
            if (marker.getPosition().latitude == 47.5020) {
                google.markerClickListener.onMarkerClick(marker);
            }
        }
        assertEquals("Stone Bridge", ((TextView) map.findViewById(R.id.map_list_title)).getText().toString());
        map.findViewById(R.id.map_list_favorite).performClick();
        assertEquals(0, favorites.getFavoriteStatus("103"));

        // The "list" trigger opens the favourites screen on its list, which should hold both
        // places starred above.
        FavoriteMapActivity mine = Host.launch(FavoriteMapActivity.class, new Intent().putExtra("map_trigger", "list"));
        assertEquals(2, list(mine).getCount());
        assertEquals("2", counter(mine));
        rowOf((ListView) mine.findViewById(R.id.map_listView), "Stone Bridge").findViewById(R.id.map_list_favorite_icon).performClick();
        // Removing needs a confirmed dialog; afterwards 103 is back at 2 and a fresh favourites
        // screen has one point.
        Host.confirmLatestDialog();
        assertEquals(2, favorites.getFavoriteStatus("103"));
        assertEquals("1", counter(mine));
        assertEquals(1, Host.launch(FavoriteMapActivity.class, new Intent().putExtra("map_trigger", "list")).mapPoints.size());
    }

    /** J15: a long press on the online map adds a user point there, stored but no favourite (status 1) until its star flags it. */
    @Test
    public void longPressAddsAUserPoint() throws Exception {
        MapActivity map = Host.launch(MapActivity.class, new Intent().putExtra("url", "1"));
        GoogleMap google = onlineMap(map);
        // The long press adds exactly one marker and point, flagged by user_point "1" and given a
        // server_id that FavoriteHelper knows.
        google.mapLongClickListener.onMapLongClick(new com.google.android.gms.maps.model.LatLng(47.5070, 8.5000));
        assertEquals(1, google.markers.size());
        assertEquals("1", map.mapPoints.get(0).get("user_point"));
        String id = map.mapPoints.get(0).get("server_id");
        FavoriteHelper favorites = new FavoriteHelper(map);
        assertEquals(1, favorites.getFavoriteStatus(id));
        map.findViewById(R.id.map_list_favorite).performClick();
        assertEquals(0, favorites.getFavoriteStatus(id));
    }

    /** J20: the categories list opens a category's map. */
    @Test
    public void categoriesListOpensACategory() throws Exception {
        CategoriesListActivity categories = Host.launch(CategoriesListActivity.class, new Intent());
        ListView list = (ListView) categories.findViewById(R.id.standart_listview_listview);
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        // The opened screen is only inspected, not launched: row 0 should pass url "2" and title
        // "Food".
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("url"));
        assertEquals("Food", opened.getStringExtra("title"));
    }
}
