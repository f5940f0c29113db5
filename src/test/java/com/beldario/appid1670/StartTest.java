package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.start.MainStart;
import com.beldario.appid1670.start.MapTypeActivity;
import com.beldario.appid1670.start.PopUpActivity;
import com.beldario.appid1670.start.StartActivity;
import com.beldario.appid1670.start.TouristOrResidentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void network() throws Exception {
        Host.startServer();
    }

    /**
     * Waits until downloadReceiver is set, because completeDownloads is only called after that.
     */
    private StartActivity startFromLauncher() throws Exception {
        Host.launch(MainStart.class, new Intent());
        final StartActivity start = (StartActivity) Host.launchNextActivity();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return start.downloadReceiver != null;
            }
        });
        return start;
    }

    /** J1, J2: the first launch loads the main JSON, downloads and installs the DB and opens the map; the next launch opens the map at once. */
    @Test
    public void firstLaunchInstallsTheDatabaseAndTheNextOneOpensTheMap() throws Exception {
        StartActivity start = startFromLauncher();
        MyPreferencesManager preferences = new MyPreferencesManager(Host.app());
        // The offline map name and centre come from the main JSON and are stored before any
        // download completes.
        assertEquals("brunnwald.zip", preferences.loadStringPreferences("offline_map_name"));
        assertEquals("47.5050", preferences.loadStringPreferences("latitude_center"));

        // A successful download, then the started services, must give the map with the server's
        // hash stored and the update flag cleared to 0.
        Host.completeDownloads(start, true);
        Host.runStartedServices();
        Activity map = Host.launchNextActivity();
        assertTrue(map instanceof EasyMapActivity);
        assertEquals(Host.server.mainJson().get("sqlite_hash"), preferences.loadStringPreferences("sqlite_hash_1670"));
        assertEquals(0, preferences.loadIntPreferences("is_db_need_update"));
        // Six places are shown; the failed-download test expects the same six from the bundled DB.
        assertEquals(6, ((EasyMapActivity) map).mapPoints.size());

        // The list is drained here and its result dropped, so that the check below sees only the
        // second launch.
        Host.startedActivities();
        Host.launch(MainStart.class, new Intent());
        assertTrue(Host.startedActivities().contains(EasyMapActivity.class.getName()));
    }

    /** J2: a failed DB download leaves the hash unstored and the app on the bundled DB. */
    @Test
    public void failedDownloadFallsBackToTheBundledDatabase() throws Exception {
        // false makes the download fail, yet the map still opens.
        Host.completeDownloads(startFromLauncher(), false);
        Host.runStartedServices();
        Activity map = Host.launchNextActivity();
        assertTrue(map instanceof EasyMapActivity);
        assertEquals(6, ((EasyMapActivity) map).mapPoints.size());
        // No hash is stored when the download failed, so the stored hash stays empty.
        assertEquals("", new MyPreferencesManager(Host.app()).loadStringPreferences("sqlite_hash_1670"));
    }

    /** J2: a downloaded DB that cannot be copied in leaves the update pending, to be asked for again. */
    @Test
    public void uncopiedDownloadLeavesTheUpdatePending() throws Exception {
        Host.installDatabase();
        MyPreferencesManager preferences = new MyPreferencesManager(Host.app());
        preferences.saveIntPreferences("is_db_need_update", 1);
        // A directory is made where mobotex/main.sqlite would be copied, so the copy cannot write
        // the file.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "mobotex/main.sqlite").mkdirs();
        // The service gets a new hash that must not be stored because the copy fails, so
        // is_db_need_update stays 1.
        Host.app().startService(new Intent(Host.app(), com.beldario.appid1670.start.CopyDatabaseService.class).putExtra("newHash", "f00d"));
        Host.runStartedServices();
        assertEquals("", preferences.loadStringPreferences("sqlite_hash_1670"));
        assertEquals(1, preferences.loadIntPreferences("is_db_need_update"));
    }

    /** J1, J6, J9: a start with the DB up to date opens the map, then asks who the user is and shows the popup until they are answered. */
    @Test
    public void upToDateStartAsksUntilAnswered() throws Exception {
        Host.installDatabase();
        final MyPreferencesManager preferences = new MyPreferencesManager(Host.app());
        // The server's own hash is stored so that the installed DB counts as up to date and
        // nothing is downloaded.
        preferences.saveStringPreferences("sqlite_hash_1670", Host.server.mainJson().get("sqlite_hash").toString());
        final StartActivity start = Host.launch(StartActivity.class, new Intent().putExtra("is_need_easymap_activity", true));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return start.isFinishing();
            }
        });
        // The first start opens exactly these three screens in this order.
        assertEquals(java.util.Arrays.asList(MapTypeActivity.class.getName(), TouristOrResidentActivity.class.getName(),
                PopUpActivity.class.getName()), Host.startedActivities());

        // With both questions answered, a second start finishes without opening any screen.
        preferences.saveBooleanPreferences("is_invitation_set", true);
        preferences.saveBooleanPreferences("is_pop_up_dont_show", true);
        final StartActivity again = Host.launch(StartActivity.class, new Intent());
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertTrue(Host.startedActivities().isEmpty());
    }
}
