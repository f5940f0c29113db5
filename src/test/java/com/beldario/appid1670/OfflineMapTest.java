/*
 * Robolectric test of the offline map tab of EasyMapActivity, driven like a user through clicks
 * and dialogs. Before each test a fake guide and a billing stub are handed to Host, and the test
 * reads the app's preferences to check that the offline access flag is never set. The test
 * downloads the map and waits for its markers. It then counts the trial prompt down to the buy
 * message, refuses the purchase and falls back to the online map. Finally it routes from a marker
 * and from the routing drawer, and checks the polylines the offline fragment exposes.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.map_module.OfflineMapFragment;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
    /**
     * Reads the same preferences the app writes, so the test can check the access flag after a
     * refused purchase.
     */
    MyPreferencesManager preferences;

    @Before
    public void network() throws Exception {
        Host.installGuide();
        // The billing stub is installed before any screen starts, so the purchase flow reached
        // through the trial prompt talks to it.
        Host.installBilling(new IInAppBillingService.Stub(Host.app()));
        preferences = new MyPreferencesManager(Host.app());
    }

    /**
     * The offline fragment is looked up fresh on every call because it can be absent or replaced;
     * callers that poll check it for null first.
     */
    static OfflineMapFragment offline(EasyMapActivity map) {
        return (OfflineMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment_container);
    }

    /** The offline tab opened again: the trial prompt's second button. */
    static android.widget.Button reopen(EasyMapActivity map) {
        // Toggling to the list and back to the offline tab brings the trial prompt up again only
        // when it is closed. When it is still open, the same dialog is reused, so two calls in a
        // row return the same button.
        if (!ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            map.findViewById(R.id.map_switch_to_list).performClick();
            map.findViewById(R.id.map_switch_to_offline_map).performClick();
            Host.idle();
        }
        // The negative button carries the remaining free tries, and turns into cancel once none
        // are left.
        return ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    /** J19: the offline tab offers the map; the download is unzipped and shows the places; four free tries, then buy (the unpaid purchase screen brings the prompt back) or cancel back to the online map; the info window routes over the foot graph from my location; the right drawer routes A to B (J14). */
    @Test
    public void offlineMapDownloadMarkersAndRoute() throws Exception {
        // The fake device position is the start point for routes computed from "my location".
        Host.setLocation(47.5026, 8.5041);
        ActivityController<EasyMapActivity> screen = Robolectric.buildActivity(EasyMapActivity.class, new Intent().putExtra("map_trigger", "offline_map")).setup();
        final EasyMapActivity map = screen.get();
        assertEquals(View.VISIBLE, map.findViewById(R.id.offline_map_offer).getVisibility());
        map.findViewById(R.id.offline_map_download).performClick();
        Host.confirmLatestDialog();
        // The downloads are completed before waiting, so the unzip can run and the fragment can
        // fill its marker list.
        Host.completeDownloads(map, true);
        // The map is ready once six places are shown as markers.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return offline(map).markers.size() == 6;
            }
        });
        // Each pass reads the label, for example "Try for free (4)" on the first pass, then uses
        // up that try. After four passes the count has run out.
        for (int tries = 4; tries > 0; tries--) {
            assertEquals(map.getString(R.string.try_for_free) + " (" + tries + ")", reopen(map).getText().toString());
            reopen(map).performClick();
            Host.idle();
        }
        // With no tries left, the negative button becomes cancel and the message asks the user to
        // buy.
        assertEquals(map.getString(R.string.default_cancel), reopen(map).getText().toString());
        assertEquals(map.getString(R.string.click_buy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the buy prompt opens the purchase screen, and cancelling it returns without a
        // purchase, so the access flag stays 0 and the buy prompt returns.
        Host.confirmLatestDialog();
        Host.cancelPurchase(screen);
        assertEquals(0, preferences.loadIntPreferences("offline_map_access"));
        assertEquals(map.getString(R.string.click_buy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancelling leaves the offline tab for the online Google map, whose markers and click
        // listener are reached directly below.
        reopen(map).performClick();
        Host.idle();
        GoogleMap google = ((com.google.android.gms.maps.MapView) map.findViewById(R.id.map_fragment_mymap)).getMap();
        google.markerClickListener.onMarkerClick(google.markers.get(0));
        map.findViewById(R.id.map_list_routing).performClick();
        // Picks the first entry of the routing choice dialog, which starts a route over the foot
        // graph.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The route is computed asynchronously and may land in a newly created fragment, hence the
        // null check before reading routeLine.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return offline(map) != null && offline(map).routeLine != null;
            }
        });
        // More than two points means the line follows the path network rather than joining start
        // and end directly.
        assertTrue(offline(map).routeLine.getLatLongs().size() > 2);

        // The first polyline is kept so that the wait below can tell a new route apart by
        // identity.
        final org.mapsforge.map.layer.overlay.Polyline first = offline(map).routeLine;
        map.findViewById(R.id.routing_start).performClick();
        SearchTest.choose(0);
        map.findViewById(R.id.routing_end).performClick();
        SearchTest.choose(1);
        // Choosing the end point started a search screen for a result. That screen is launched by
        // hand from the recorded intent, and its pick is fed back with RESULT_OK.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        com.beldario.appid1670.map_module.SearchActivity search = Host.launch(com.beldario.appid1670.map_module.SearchActivity.class, request.intent);
        ((android.widget.EditText) search.findViewById(R.id.search_query)).setText("bridge");
        android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.search_list);
        Intent bridge = SearchTest.chosen(search, list.getAdapter().getView(0, null, list).findViewById(R.id.search_by_address_adapter_layout));
        shadowOf(map).receiveResult(request.intent, android.app.Activity.RESULT_OK, bridge);
        map.findViewById(R.id.routing_go).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return offline(map) != null && offline(map).routeLine != null && offline(map).routeLine != first;
            }
        });
        // The new route ends near latitude 47.5020, the same latitude RouteTest gives Stone
        // Bridge, within 0.001.
        assertEquals(47.5020, offline(map).routeLine.getLatLongs().get(offline(map).routeLine.getLatLongs().size() - 1).latitude, 0.001);
    }
}
