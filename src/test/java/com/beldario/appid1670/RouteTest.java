/*
 * Robolectric tests of the day routes. They cover creating, opening and deleting days, and adding
 * points from the pickers with duplicates refused. They also cover measuring distances, reordering
 * and deleting points, and uploading a day and downloading it back. Screens are opened from the
 * intents earlier screens recorded. Points are read straight from the route points table in
 * my_order order, so the assertions reflect what the database holds rather than what the list
 * shows. The helpers are also used by PlacePageTest and OfflineMapTest.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.map_module.route.DownloadRouteActivity;
import com.beldario.appid1670.map_module.route.RouteActivity;
import com.beldario.appid1670.map_module.route.RouteMapActivity;
import com.beldario.appid1670.map_module.route.RoutePointSaveHelper;
import com.beldario.appid1670.map_module.route.UploadRouteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Before
    public void network() throws Exception {
        Host.installGuide();
    }

    /**
     * Intents before the first match are consumed and lost; with no match the test fails naming
     * the screen.
     */
    static Intent started(Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getName() + " was not started");
    }

    /** A new day in the route list, opened. */
    static RouteMapActivity newDay() {
        RouteActivity routes = Host.launch(RouteActivity.class, new Intent());
        // The new day is appended last, so the last row is the one clicked and opened.
        routes.onOptionsItemSelected(new RoboMenuItem(R.id.route_list_add));
        ListView list = (ListView) routes.findViewById(R.id.standart_listview_listview);
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        return Host.launch(RouteMapActivity.class, started(RouteMapActivity.class));
    }

    /** The distance service runs as soon as it is asked, as on a device. */
    static void measure() throws Exception {
        // Started services are run by hand and the looper drained, so distances are written before
        // the next assertion.
        Host.runStartedServices();
        Host.idle();
    }

    /** J21: days are created, opened and deleted with their points; a new day repeats no name in the list. */
    @Test
    public void routeListCreatesOpensAndDeletes() throws Exception {
        RouteActivity routes = Host.launch(RouteActivity.class, new Intent());
        for (int i = 0; i < 3; i++) {
            routes.onOptionsItemSelected(new RoboMenuItem(R.id.route_list_add));
        }
        ListView list = (ListView) routes.findViewById(R.id.standart_listview_listview);
        // Three adds give three rows, and the first row opens the route map with url "1".
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("1", started(RouteMapActivity.class).getStringExtra("url"));
        // A long click followed by confirmation deletes the first day, which leaves two rows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Host.confirmLatestDialog();
        assertEquals(2, list.getAdapter().getCount());
        routes.onOptionsItemSelected(new RoboMenuItem(R.id.route_list_add));
        // After Day 1 is deleted, Day 2 and Day 3 remain. The next new day is named Day 4, the
        // next number after the three created, rather than reusing Day 3.
        assertEquals("Day 4", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.route_item_name)).getText().toString());
    }

    /** The route map's source dialog, then the picker's row with this place. */
    static Activity pick(RouteMapActivity route, int source, String place) throws Exception {
        route.onOptionsItemSelected(new RoboMenuItem(R.id.route_add));
        // The position in the source dialog picks the picker screen. That screen is launched by
        // its class name from the request intent, because it can be one of several activities.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, source, source);
        ShadowActivity.IntentForResult request = shadowOf(route).getNextStartedActivityForResult();
        Activity picker = Host.launch(Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent);
        picker.findViewById(R.id.map_switch_to_list).performClick();
        Host.idle();
        ListView list = (ListView) picker.findViewById(R.id.map_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (place.equals(((TextView) row.findViewById(R.id.favorite_route_adapter_title)).getText().toString())) {
                // Every row whose title matches is clicked; the loop does not stop at the first.
                row.performClick();
            }
        }
        // A picker that refuses a point sets no result, so nothing is delivered to the route map.
        // The picker is returned so the caller can check that case.
        if (shadowOf(picker).getResultIntent() != null) {
            shadowOf(route).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        }
        measure();
        return picker;
    }

    static SparseArray<HashMap<String, String>> points() {
        com.beldario.appid1670.database.RoutePointsTable table = new com.beldario.appid1670.database.RoutePointsTable(Host.app());
        // All rows of the table are read, across every day, sorted by my_order; the database is
        // closed before returning.
        SparseArray<HashMap<String, String>> points = table.select(new String[]{"name", "distance"}, null, null, "my_order ASC");
        table.closeDatabase();
        return points;
    }

    static String[] names(RouteMapActivity route) {
        SparseArray<HashMap<String, String>> points = points();
        String[] names = new String[points.size()];
        for (int i = 0; i < names.length; i++) {
            // Relies on the returned array being keyed 0 to size minus 1; a gap would give null
            // here.
            names[i] = points.get(i).get("name");
        }
        return names;
    }

    /** J22: points from the attractions and the favourites; a point already there is refused; distances over the foot graph; moved and deleted. */
    @Test
    public void routeMapAddsMovesDeletesAndMeasures() throws Exception {
        Host.installOfflineMap();
        // Stone Bridge is favourited first so that it appears in the favourites picker, source 0.
        MapTest.rowOf((ListView) Host.launch(com.beldario.appid1670.map_module.MapActivity.class,
                new Intent().putExtra("url", "1")).findViewById(R.id.map_listView), "Stone Bridge").findViewById(R.id.map_list_favorite_icon).performClick();
        RouteMapActivity route = newDay();
        measure();
        pick(route, 1, "Old Castle");
        pick(route, 2, "Corner Cafe");
        pick(route, 0, "Stone Bridge");
        assertEquals("[Old Castle, Corner Cafe, Stone Bridge]", java.util.Arrays.toString(names(route)));
        // Picking Old Castle a second time leaves no result and shows the already-added message.
        Activity again = pick(route, 1, "Old Castle");
        assertNull(shadowOf(again).getResultIntent());
        assertEquals(again.getString(R.string.point_already_added_to_route), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        SparseArray<HashMap<String, String>> points = points();
        // The two first points carry legs over 300 over the foot graph, while the last, with
        // nothing after it, stays at 0.
        assertTrue(Double.parseDouble(points.get(0).get("distance")) > 300);
        assertTrue(Double.parseDouble(points.get(1).get("distance")) > 300);
        assertEquals(0, Double.parseDouble(points.get(2).get("distance")), 0);

        ListView list = (ListView) route.findViewById(R.id.map_listView);
        ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Moving row 0 down swaps it with the next row. The looper is advanced one second so that
        // delayed work runs before the distances are measured again.
        rows.getView(0, null, list).findViewById(R.id.route_day_order_down).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        measure();
        assertEquals("[Corner Cafe, Old Castle, Stone Bridge]", java.util.Arrays.toString(names(route)));
        // Long-clicking the third row and confirming deletes Stone Bridge.
        rows.getView(2, null, list).findViewById(R.id.route_day_order_main).performLongClick();
        Host.confirmLatestDialog();
        measure();
        assertEquals("[Corner Cafe, Old Castle]", java.util.Arrays.toString(names(route)));
    }

    static String uploaded(String title) throws Exception {
        UploadRouteActivity upload = Host.launch(UploadRouteActivity.class, new Intent());
        ((EditText) upload.findViewById(R.id.route_upload_title)).setText(title);
        ((EditText) upload.findViewById(R.id.route_upload_description)).setText("A walk through the old town");
        // The dialog shown before the click is remembered so that the wait ends only when the
        // upload's own reply dialog appears.
        final android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        upload.findViewById(R.id.route_upload).performClick();
        Host.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** J23, J24, J22: a day is published and downloaded back in place of this app's days, another app's kept; a user point is refused by the server. */
    @Test
    public void routesAreUploadedAndDownloaded() throws Exception {
        RouteMapActivity routes = newDay();
        RoutePointSaveHelper points = new RoutePointSaveHelper(routes);
        points.importPoint("102", "1");
        points.importPoint("201", "1");
        // A day with two imported points uploads successfully and is thanked for.
        assertEquals(routes.getString(R.string.default_thank_you), uploaded("Old town"));

        newDay();
        // A day of another app that shares the tables, with Stone Bridge on it.
        android.content.ContentValues day = new android.content.ContentValues();
        day.put("name", "Day 1");
        day.put("type", "user");
        // An app_id other than this app's makes this day belong to another app sharing the same
        // tables.
        day.put("app_id", 1671);
        com.beldario.appid1670.database.RouteTable days = new com.beldario.appid1670.database.RouteTable(routes);
        long otherDay = days.insert(day);
        days.closeDatabase();
        android.content.ContentValues bridge = new android.content.ContentValues();
        bridge.put("server_id", 103);
        bridge.put("name", "Stone Bridge");
        bridge.put("latitude", 47.5020);
        bridge.put("longitude", 8.5060);
        bridge.put("map_id", otherDay);
        // my_order 5 sorts this point after the downloaded day's points in the table-wide listing.
        bridge.put("my_order", 5);
        com.beldario.appid1670.database.RoutePointsTable others = new com.beldario.appid1670.database.RoutePointsTable(routes);
        others.insert(bridge);
        others.closeDatabase();
        DownloadRouteActivity download = Host.launch(DownloadRouteActivity.class, new Intent());
        final ListView list = (ListView) download.findViewById(R.id.route_download_list);
        Host.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        View route = list.getAdapter().getView(0, null, list);
        assertEquals("Old town", ((TextView) route.findViewById(R.id.route_download_item_title)).getText().toString());
        route.findViewById(R.id.route_download_item_open).performClick();
        Host.confirmLatestDialog();
        // Opening the downloaded route replaces this app's days. The list holds the route's two
        // points followed by the other app's Stone Bridge, which shows that the foreign day was
        // kept.
        assertTrue(download.isFinishing());
        assertEquals("[Old Castle, Corner Cafe, Stone Bridge]", java.util.Arrays.toString(names(null)));

        android.content.ContentValues point = new android.content.ContentValues();
        point.put("server_id", 777);
        point.put("name", "My bench");
        point.put("latitude", 47.503);
        point.put("longitude", 8.501);
        point.put("user_point", 1);
        UserTable users = new UserTable(routes);
        // The user table may not exist yet, so it is created before the insert.
        users.createTableIfNotExists();
        users.insert(point);
        users.closeDatabase();
        points.importPoint("777", "4");
        // A day containing a user point is rejected by the server, which the screen reports as a
        // network error.
        assertEquals(routes.getString(R.string.network_error), uploaded("With my bench"));

        // The favourites picker lists the other app's point as in no route of this app.
        MapTest.rowOf((ListView) Host.launch(com.beldario.appid1670.map_module.MapActivity.class,
                new Intent().putExtra("url", "1")).findViewById(R.id.map_listView), "Stone Bridge").findViewById(R.id.map_list_favorite_icon).performClick();
        // Stone Bridge is in a route only of the other app, so the favourites picker labels it
        // with the upper-cased no-route text.
        ListView favourites = (ListView) pick(newDay(), 0, "Stone Bridge").findViewById(R.id.map_listView);
        assertEquals(routes.getString(R.string.no_route).toUpperCase(), ((TextView) favourites.getAdapter().getView(0, null, favourites)
                .findViewById(R.id.favorite_route_adapter_route_number)).getText().toString());
    }
}
