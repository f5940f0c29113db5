/*
 * Robolectric tests for the map type choice and the settings screen, checked through preference
 * values, started activities and the offline map file on external storage. Before each test the
 * guide is installed and a fresh MyPreferencesManager is made on the application. The tests read
 * through it what the activities wrote. mapFile is the path a finished vector download must create
 * and a delete must remove.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.invitation.NotificationSettingsActivity;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.menu.DownloadButton;
import com.beldario.appid1670.preferences.SettingsActivity;
import com.beldario.appid1670.start.MapTypeActivity;
import com.beldario.appid1670.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Recreated before every test; the assertions read values the activities wrote, so it must see
     * the same store they use.
     */
    MyPreferencesManager preferences;
    /**
     * Both download tests expect this file after completeDownloads succeeds, and
     * offlineMapDownloadAndDelete expects it gone after delete.
     */
    final File mapFile = new File(Environment.getExternalStorageDirectory(), "mobotex/brunnwald-gh/brunnwald.map");

    @Before
    public void network() throws Exception {
        Host.installGuide();
        preferences = new MyPreferencesManager(Host.app());
    }

    /**
     * Each call takes the next activity started on the application off Robolectric's queue, so
     * calls must follow the order in which the screens start activities.
     */
    private static String startedActivity() {
        return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
    }

    /** J8: choosing the vector map downloads and unpacks it and opens the map; raster just opens the map. */
    @Test
    public void mapTypeChoice() throws Exception {
        // The size is stored before launch; with it set, the vector choice asks the download_map
        // question.
        preferences.saveStringPreferences("offline_map_file_size_mbtiles", "5000000");
        MapTypeActivity choice = Host.launch(MapTypeActivity.class, new Intent());
        choice.findViewById(R.id.map_type_vector_select).performClick();
        assertEquals(choice.getString(R.string.download_map), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Host.confirmLatestDialog();
        // Once the dialog is confirmed, the vector choice stores type 2 and starts the map before
        // the download is finished by completeDownloads.
        assertEquals(2, preferences.loadIntPreferences("map_setting_type_user"));
        assertEquals(EasyMapActivity.class.getName(), startedActivity());
        Host.completeDownloads(choice, true);
        assertTrue(mapFile.exists());

        // The type is reset to 0 first, so reading 1 afterwards proves the raster click wrote it.
        preferences.saveIntPreferences("map_setting_type_user", 0);
        choice = Host.launch(MapTypeActivity.class, new Intent());
        choice.findViewById(R.id.map_type_rast_select).performClick();
        assertEquals(1, preferences.loadIntPreferences("map_setting_type_user"));
        assertEquals(EasyMapActivity.class.getName(), startedActivity());
    }

    /** J11: the offline map is downloaded (after the no-Wi-Fi question) and deleted from the settings. */
    @Test
    public void offlineMapDownloadAndDelete() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is marked disconnected, which makes the download ask the default_no_wifi question
        // before it starts.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SettingsActivity settings = Host.launch(SettingsActivity.class, new Intent());
        DownloadButton button = (DownloadButton) settings.findViewById(R.id.settings_vector_button);
        // The same button instance changes its label from download to delete and back as the file
        // appears and goes.
        assertEquals(settings.getString(R.string.download), button.getText().toString());
        button.performClick();
        assertEquals(settings.getString(R.string.default_no_wifi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Host.confirmLatestDialog();
        Host.completeDownloads(settings, true);
        assertTrue(mapFile.exists());
        assertEquals(settings.getString(R.string.default_delete), button.getText().toString());
        // A second click deletes at once: no dialog is confirmed before the file is checked.
        button.performClick();
        assertFalse(mapFile.exists());
        assertEquals(settings.getString(R.string.download), button.getText().toString());
    }

    /** J11: the online map type, traffic, the DB update and the offer settings. */
    @Test
    public void onlineMapTypeTrafficDatabaseUpdateAndOffers() throws Exception {
        SettingsActivity settings = Host.launch(SettingsActivity.class, new Intent());
        ((Spinner) settings.findViewById(R.id.settings_online_type)).setSelection(2);
        // The chosen online type is polled for rather than read at once; the test waits until it
        // equals 2.
        Host.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return preferences.loadIntPreferences("map_type_online") == 2;
            }
        });
        ((CheckBox) settings.findViewById(R.id.settings_online_traffic)).setChecked(true);
        // Checking traffic stores 1 at once, with no wait.
        assertEquals(1, preferences.loadIntPreferences("map_is_traffic_on"));
        // The DB update button stores 1 under is_db_need_update and starts StartActivity.
        settings.findViewById(R.id.settings_update_db).performClick();
        assertEquals(1, preferences.loadIntPreferences("is_db_need_update"));
        assertEquals(StartActivity.class.getName(), startedActivity());
        settings.findViewById(R.id.settings_notifications).performClick();
        Intent offers = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), offers.getComponent().getClassName());
        // The offers screen is told with from_settings=true that it was opened from here.
        assertTrue(offers.getBooleanExtra("from_settings", false));
    }
}
