/*
 * Decides at start whether to hand off to the security screen, to the app id entry, or to load the
 * main JSON through MyTaskGet. DataLoader.onDataLoaded takes the loaded data. It saves a JSON
 * object to external storage, copies its known values into preferences and compares its
 * sqlite_hash with the hash stored for this app id. When the two match and no update is flagged,
 * the next screens open at once. Otherwise a StartDownloadReceiver is registered for
 * DownloadManager broadcasts and the SQLite download starts. Data that is not a JSON object goes
 * to onDownloadError.
 */
package com.beldario.appid1670.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;

import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.Settings;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.util.Map;

/**
 * Start screen: loads the app's main JSON, stores the settings the other screens read, and brings
 * the main DB up to the server's hash (download, or the DB at hand / the bundled one on failure)
 * before the app opens.
 */
public class StartActivity extends Activity {

    /** Main JSON values stored under the same preference names. */
    static final String[] STRING_SETTINGS = {"offline_map_url", "offline_map_name",
            "offline_map_file_size", "offline_map_file_size_v2", "offline_map_file_size_mbtiles",
            "offline_map_scale_mbtiles", "is_show_ads", "admob_number", "admob_number_banner",
            "is_offline_map_paid", "start_default_language", "telephone", "top_banner_url",
            "banner_author", "pop_up_items", "weather_url", "map_border_left", "map_border_bottom",
            "map_border_right", "map_border_top", "latitude_center", "longitude_center"};

    /**
     * Reads and writes its saved copy under the app id that Settings gives at the moment of the
     * call.
     */
    public final DataLoader dataLoader = new DataLoader();
    /**
     * Set only when a DB download starts, so it stays null on the paths that open the app at once.
     */
    public StartDownloadReceiver downloadReceiver;
    MyPreferencesManager preferences;
    o tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare ProgressBar is the whole screen while the JSON loads; no layout is inflated.
        setContentView(new ProgressBar(this));
        preferences = new MyPreferencesManager(this);
        tracker = o.a((Context) this);
        tracker.a(ak.a("start", "main json", "loads", null).a());
        // The three starts are exclusive and checked in this order. The security screen comes
        // first. The id entry comes next, only when the user may change the id and no APP_ID is
        // stored yet. Only otherwise does the main JSON load.
        if (Settings.isSecurityStart) {
            startActivity(new Intent(this, SecurityStartActivity.class));
            finish();
        } else if (Settings.isUserCanChangeId && preferences.loadStringPreferences("APP_ID").equals("")) {
            startActivity(new Intent(this, EnterAppIdActivity.class));
            finish();
        } else {
            new MyTaskGet(this, "StartActivity").execute(new Settings().getCenterMenuUrl(this));
        }
    }

    /**
     * The DB could not be brought up to date: the app goes on with the DB it has, or with the
     * bundled one when it has none.
     */
    public void onDownloadError() {
        tracker.a(ak.a("start", "db updater", "use the database at hand", null).a());
        // Only the service is started here; this activity is not finished by this method.
        startService(new Intent(this, CopyDatabaseService.class));
    }

    /**
     * The DB is up to date: opens the map when this start was the app's launch, then the offer
     * profile question and the popup until the user has answered or dismissed them.
     */
    public void startMainActivity() {
        // The map opens only when the starting intent carries is_need_easymap_activity as true; a
        // missing extra counts as false.
        if (getIntent().getBooleanExtra("is_need_easymap_activity", false)) {
            startActivity(new Intent(this, MapTypeActivity.class));
        }
        // Each of the checks below is independent, so up to three screens can be started before
        // this one finishes.
        if (!preferences.loadBooleanPreferences("is_invitation_set")) {
            startActivity(new Intent(this, TouristOrResidentActivity.class));
        }
        if (!preferences.loadBooleanPreferences("is_pop_up_dont_show")) {
            startActivity(new Intent(this, PopUpActivity.class));
        }
        // finish runs on every path through this method, so the start screen leaves the back stack
        // once the next screens are started.
        finish();
    }

    /**
     * The main JSON: the copy saved at the last load stands in when the server cannot be reached.
     */
    public class DataLoader {

        /**
         * Keeps one saved copy per app id under mobotex/data on external storage; app id 1670
         * gives main_json_1670.
         */
        File savedFile() {
            return new File(Environment.getExternalStorageDirectory(),
                    "mobotex/data/main_json_" + new Settings().getAppId(StartActivity.this));
        }

        /**
         * Any failure, whether a missing file, a read error or unparsable text, gives null, which
         * onDataLoaded treats as a failed load.
         */
        public Object loadSavedData() {
            try {
                return new JSONParser().parse(FileUtils.readFileToString(savedFile(), "UTF-8"));
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Data that is not an object, including null and a JSON array, skips all saving and goes
         * to onDownloadError.
         */
        public void onDataLoaded(Object data) {
            if (!(data instanceof JSONObject)) {
                onDownloadError();
                return;
            }
            JSONObject json = (JSONObject) data;
            // Saved before the values are read, so a later start that cannot reach the server has
            // this copy to fall back on. A failed save is only reported to tracker and does not
            // stop the load.
            save(json);
            // A key that is missing or null in the JSON leaves the stored value as it was, so
            // older settings survive a partial JSON. Each value is stored as its toString text.
            for (String key : STRING_SETTINGS) {
                if (json.get(key) != null) {
                    preferences.saveStringPreferences(key, json.get(key).toString());
                }
            }
            // Stored as an int, so a value whose text is not a whole number throws
            // NumberFormatException here.
            if (json.get("map_setting_type_server") != null) {
                preferences.saveIntPreferences("map_setting_type_server",
                        Integer.parseInt(json.get("map_setting_type_server").toString()));
            }
            if (json.get("title_color") != null) {
                new ColorsManager(StartActivity.this).setTitleColor(
                        ColorsManager.getColorByArray(json.get("title_color"), 255));
            }
            // Each entry of map_urls becomes its own preference named map_url_ plus the key, so
            // {"1": "u"} stores "u" under map_url_1. A map_urls that is not an object is ignored.
            if (json.get("map_urls") instanceof Map) {
                for (Object entry : ((Map) json.get("map_urls")).entrySet()) {
                    Map.Entry mapUrl = (Map.Entry) entry;
                    preferences.saveStringPreferences("map_url_" + mapUrl.getKey(), mapUrl.getValue().toString());
                }
            }
            // String.valueOf turns a missing sqlite_hash into the text "null" rather than
            // throwing.
            String hash = String.valueOf(json.get("sqlite_hash"));
            // The hash is kept per app id, so each region's DB is compared with its own last hash.
            String hashKey = "sqlite_hash_" + new Settings().getAppId(StartActivity.this);
            // Skipping the download needs both checks to pass: the same hash, and an
            // is_db_need_update of 0.
            if (hash.equals(preferences.loadStringPreferences(hashKey))
                    && preferences.loadIntPreferences("is_db_need_update") == 0) {
                startMainActivity();
            } else {
                DownloadHelper downloadHelper = new DownloadHelper(StartActivity.this);
                downloadReceiver = new StartDownloadReceiver(tracker, StartActivity.this, downloadHelper, preferences);
                // The receiver is handed the new hash before it is registered, so it already has
                // the hash when the first broadcast arrives.
                downloadReceiver.setHash(hash);
                // The receiver is registered for completion and for notification clicks before the
                // download starts, so no completion broadcast comes before it is listening.
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                registerReceiver(downloadReceiver, filter);
                // sqlite_size is parsed as a float; when it is missing it reads as "null" and
                // parseFloat throws NumberFormatException.
                downloadHelper.startDownloadSQLite(tracker,
                        Float.parseFloat(String.valueOf(json.get("sqlite_size"))),
                        String.valueOf(json.get("sqlite_url")));
            }
        }

        /**
         * Overwrites the previous copy. Any exception is caught, so a storage problem does not
         * stop the start.
         */
        private void save(JSONObject json) {
            try {
                FileUtils.writeStringToFile(savedFile(), json.toJSONString(), "UTF-8");
            } catch (Exception e) {
                tracker.a(ak.a("start", "main json", "save failed", null).a());
            }
        }
    }
}
