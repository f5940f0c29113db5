/*
 * Screen for offline map downloads and online map options. onCreate reads the stored map name and
 * URL and wires up the vector download button, the online map type spinner, the traffic checkbox,
 * and two buttons that open other screens; the spinner and checkbox write their values straight
 * back to preferences. Downloads go through DownloadHelper: beginDownload starts one, and
 * showProgress returns a polling thread that drives a progress bar and a button. onResume restarts
 * those pollers when none is alive, and button states are derived from files under the mobotex
 * folder on external storage.
 */
package com.beldario.appid1670.preferences;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.helper.SubActivity;
import com.beldario.appid1670.invitation.NotificationSettingsActivity;
import com.beldario.appid1670.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1670.menu.DownloadButton;
import com.beldario.appid1670.start.StartActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends SubActivity {
    public DownloadButton vectorButton;
    ProgressBar vectorProgress;
    /**
     * Poller returned by showProgress for the vector bar, kept so onResume can tell whether one is
     * still running.
     */
    Thread vectorDownloadThread;
    MapForgeDownloadReceiver downloadReceiver;
    public DownloadHelper downloadHelper;
    MyPreferencesManager preferences;
    final String tag = "SettingsActivity";
    o tracker;
    /**
     * Download URL, already rewritten in onCreate to point at the -v2 archive.
     */
    String mapUrl;
    /**
     * Stored map name with .zip stripped; it names the map folder and the .map file, and, with
     * .zip added back, the downloaded archive.
     */
    String mapFileName;
    DownloadButton mbtilesButton;
    ProgressBar mbtilesProgress;
    Thread mbtilesDownloadThread;
    String mbtilesUrl;
    String mbtilesFileName;

    /**
     * Divides the stored size by 1024 twice and formats it with at most two decimals, dropping
     * trailing zeros: 1572864 gives 1.5 and 10485760 gives 10.
     */
    private String formatMapSize() {
        float size = loadVectorFileSize();
        DecimalFormat df = new DecimalFormat("#.##");
        float fresult = size / 1024 / 1024;
        return df.format(fresult);
    }

    /**
     * A missing, empty or non-numeric preference yields 0, which updateMbtilesButton then compares
     * with the file length.
     */
    private long loadMbtilesFileSize() {
        long longSize = 0;
        String strFileSize = preferences
                .loadStringPreferences("offline_map_file_size_mbtiles");
        if (strFileSize != null && !strFileSize.equals("")) {
            try {
                longSize = Long.valueOf(strFileSize);
            } catch (NumberFormatException numberFormatException) {
            }
        }
        return longSize;
    }

    /**
     * Uses the same parsing as the mbtiles size but as a float; any bad value gives 0, which is
     * shown as 0 Mb.
     */
    private float loadVectorFileSize() {
        float fileSize = 0;
        String strFileSize = preferences
                .loadStringPreferences("offline_map_file_size_v2");
        if (strFileSize != null && !strFileSize.equals("")) {
            try {
                fileSize = Float.parseFloat(strFileSize);
            } catch (NumberFormatException numberFormatException) {
            }
        }
        return fileSize;
    }

    /**
     * The path layout is <storage>/mobotex/<name>-gh/<name>.map; for a mapFileName of city this is
     * mobotex/city-gh/city.map.
     */
    private File getVectorMapFile() {
        return new File(Environment.getExternalStorageDirectory()
                + "/mobotex/" + mapFileName + "-gh/", mapFileName + ".map");
    }

    public void startVectorDownload() {
        // The receiver is registered before beginDownload so that a completion or
        // notification-click broadcast arriving early still reaches it.
        downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapFileName);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter
                .addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, intentFilter);
        // showProgress must use the same download type as beginDownload.
        downloadHelper.beginDownload(loadVectorFileSize(), mapUrl,
                mapFileName + ".zip", DownloadHelper.VECTOR_MAP, true);
        // The returned thread is stored so onResume does not start a second poller for this bar.
        vectorDownloadThread = downloadHelper.showProgress(vectorProgress,
                null, vectorButton, DownloadHelper.VECTOR_MAP);
        // Switches the button to its cancel state as soon as the download is queued.
        vectorButton.setState("cancel", 0);
    }

    public void startMbtilesDownload() {
        // Unlike the vector map, the file name is used as is and no completion receiver is
        // registered.
        downloadHelper.beginDownload(loadMbtilesFileSize(), mbtilesUrl,
                mbtilesFileName, DownloadHelper.RASTER_MAP, true);
        mbtilesDownloadThread = downloadHelper.showProgress(
                mbtilesProgress, null, mbtilesButton, DownloadHelper.RASTER_MAP);
        mbtilesButton.setState("cancel", 0);
    }

    public void updateVectorButton() {
        File file = getVectorMapFile();
        Log.d(tag, "file.exists()= " + file.exists());
        Log.d(tag, "mapFileName= " + mapFileName);
        // The delete state needs both an existing file and a non-empty name; an empty name would
        // point at mobotex/-gh/.map.
        if (file.exists() && !mapFileName.equals("")) {
            vectorButton.setState("delete", 0);
            vectorProgress.setProgress(100);
        } else {
            vectorButton.setState("startDownload", 0);
            vectorProgress.setProgress(0);
        }
        // The button is bound to the whole -gh folder, whereas the mbtiles button is bound to its
        // single file.
        File dir = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + "-gh/");
        vectorButton.bind(this, this, dir, tracker, true);
    }

    public void updateMbtilesButton() {
        File file = new File(Environment.getExternalStorageDirectory()
                + "/mobotex/" + mbtilesFileName);
        Log.d(tag, "Пусть к карте: " + Environment.getExternalStorageDirectory());
        Log.d(tag, "Размер файла= " + file.length());
        // Only a file whose length equals the stored size counts as downloaded, so a partial file
        // shows the start state.
        if (file.exists() && file.length() == loadMbtilesFileSize()) {
            mbtilesButton.setState("delete", 0);
            mbtilesProgress.setProgress(100);
        } else {
            mbtilesButton.setState("startDownload", 0);
            mbtilesProgress.setProgress(0);
        }
        mbtilesButton.bind(this, this, file, tracker, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.settings, null, false);
        mDrawer.addView(contentView, 0);
        // The preferences manager and the helper are created first because the name, URL and
        // button setup below all read from them.
        preferences = new MyPreferencesManager(this);
        tracker = o.a((Context) this);
        downloadHelper = new DownloadHelper(this);
        mapFileName = preferences.loadStringPreferences("offline_map_name");
        // The stored name ends in .zip; stripping it gives the base name, so city.zip becomes
        // city.
        mapFileName = mapFileName.replace(".zip", "");
        mapUrl = preferences.loadStringPreferences("offline_map_url");
        // Points the URL at the -v2 archive: .../city.zip becomes .../city-v2.zip.
        mapUrl = mapUrl.replace(".zip", "-v2.zip");
        vectorButton = (DownloadButton) findViewById(R.id.settings_vector_button);
        vectorProgress = (ProgressBar) findViewById(R.id.settings_vector_loader);
        ((TextView) findViewById(R.id.setting_vector_map_size))
                .setText(getString(R.string.map_type_map_size) + ": "
                        + formatMapSize() + " Mb");
        ((TextView) findViewById(R.id.setting_vector_map_path))
                .setText(Environment.getExternalStorageDirectory() + "/mobotex/");
        // Runs only after mapFileName is set, because it builds the file path from that name.
        updateVectorButton();
        Spinner spinner = (Spinner) findViewById(R.id.settings_online_type);
        // Positions 0 to 3 are the values map_type_online stores, so this order defines what the
        // saved index means.
        String[] spinnerArray = new String[4];
        spinnerArray[0] = getString(R.string.map_type_normal);
        spinnerArray[1] = getString(R.string.map_type_hybrid);
        spinnerArray[2] = getString(R.string.map_type_satellite);
        spinnerArray[3] = getString(R.string.map_type_terrain);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.spinner_layout, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Restores the saved index before the listener is attached.
        spinner.setSelection(preferences.loadIntPreferences("map_type_online"));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                preferences.saveIntPreferences("map_type_online", position);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        CheckBox trafficCheck = (CheckBox) findViewById(R.id.settings_online_traffic);
        // Stored as an int: 0 means off and any other value means on; toggling the checkbox writes
        // 1 or 0.
        if (preferences.loadIntPreferences("map_is_traffic_on") == 0) {
            trafficCheck.setChecked(false);
        } else {
            trafficCheck.setChecked(true);
        }
        trafficCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean isChecked) {
                        if (isChecked) {
                            preferences
                                    .saveIntPreferences("map_is_traffic_on", 1);
                        } else {
                            preferences
                                    .saveIntPreferences("map_is_traffic_on", 0);
                        }
                    }
                });

        ((Button) findViewById(R.id.settings_update_db)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Creates a fresh preferences manager on this activity instead of using
                        // the field.
                        MyPreferencesManager preferences = new MyPreferencesManager(
                                SettingsActivity.this);
                        Settings settings = new Settings();
                        // The key depends on the app id; for example, an app id of 42 gives
                        // sqlite_hash_42.
                        String hashKey = "sqlite_hash_"
                                + settings.getAppId(SettingsActivity.this);
                        // Sets the update flag and blanks the stored hash, then opens
                        // StartActivity.
                        preferences.saveIntPreferences("is_db_need_update", 1);
                        preferences.saveStringPreferences(hashKey, "");
                        Intent intent = new Intent(SettingsActivity.this, StartActivity.class);
                        startActivity(intent);
                    }
                });

        ((Button) findViewById(R.id.settings_notifications)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
						// Tells NotificationSettingsActivity that it was opened from this screen.
						intent.putExtra("from_settings", true);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onResume() {
        Log.d(tag, "onResume");
        super.onResume();
        // A poller starts only when none is running, so two threads never drive the same bar.
        if (vectorDownloadThread == null || !vectorDownloadThread.isAlive()) {
            vectorDownloadThread = downloadHelper.showProgress(vectorProgress,
                    null, vectorButton, DownloadHelper.VECTOR_MAP);
        }
        if (mbtilesDownloadThread == null || !mbtilesDownloadThread.isAlive()) {
            mbtilesDownloadThread = downloadHelper.showProgress(
                    mbtilesProgress, null, mbtilesButton, DownloadHelper.RASTER_MAP);
        }
        // Refreshes the vector button because the map file may have been downloaded or deleted
        // while the screen was away.
        updateVectorButton();
    }

    @Override
    public void setActionBarTitle() {
        Intent myIntent = getIntent();
        // A title passed in the intent is left alone; only when none is given is the default
        // settings title set, and only if an action bar exists.
        if (myIntent.getStringExtra("title") == null) {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.settings));
            }
        }
    }
}
