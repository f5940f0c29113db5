/*
 * Lets the user choose between a vector and a raster offline map on first use, then opens
 * EasyMapActivity. A stored non-zero map_setting_type_user, or no raster size, skips the screen
 * and goes straight to the map. Otherwise onCreate sets up a file logger and fills both options
 * with size and scale. The vector option stores type 2 and offers a download: startDownload
 * registers MapForgeDownloadReceiver and hands the URL and file name to DownloadHelper. The raster
 * option stores type 1 and opens the map directly.
 */
package com.beldario.appid1670.start;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MapTypeActivity extends AppCompatActivity{
    /**
     * Built in onCreate and reused by startMapActivity. It gets NEW_TASK and CLEAR_TOP flags only
     * on the skip path.
     */
    Intent mapIntent;
    MyPreferencesManager preferencesManager;
    o tracker;
    public DownloadHelper downloadHelper;
    MapForgeDownloadReceiver downloadReceiver;
    String mapName;
    String mapUrl;
    String logFilePath = "/mobotex/log.txt";
    final String tag = "MapTypeActivity";
    private static Logger logger = Logger.getLogger(MapTypeActivity.class.getName());
    /**
     * Static, so it outlives one instance. onCreate detaches and closes the previous handler
     * before adding a new one, which keeps a single file handler on the shared logger.
     */
    static FileHandler logFileHandler;
    final void startMapActivity() {
        startActivity(mapIntent);
    }

    //получает размер файла от версии 2
    private float getOfflineMapFileSize() {
        // Returns 0 for null, empty or non-numeric text; for example, "12.5" gives 12.5 and "abc"
        // gives 0.
        String offlineMapFileSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size_v2");
        float offlineMapFileSize = 0;
        if (offlineMapFileSizeStr != null && !offlineMapFileSizeStr.equals("")) {
            try {
                offlineMapFileSize = Float.parseFloat(offlineMapFileSizeStr);
            } catch (NumberFormatException e) {

            }
        }
        return offlineMapFileSize;
    }

    public void startDownload() {
        // The receiver is registered before the download starts, so completion and
        // notification-click broadcasts for it are received. The saved file is mapName plus
        // ".zip", so "city" becomes "city.zip".
        downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapName);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, filter);

        // Uses mapName and mapUrl, which are only set in onCreate's selection branch, so this is
        // called only from the vector dialog.
        downloadHelper.beginDownload(getOfflineMapFileSize(), mapUrl, mapName + ".zip", DownloadHelper.VECTOR_MAP, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = o.a((Context) this);
        tracker.a(ak.a("start", "db updater", "activity started", null).a());
        downloadHelper = new DownloadHelper(this);
        mapIntent = new Intent(this, EasyMapActivity.class);
        preferencesManager = new MyPreferencesManager(this);

        String offlineMapFileSize = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");
        // An empty or "0" raster size means there is no raster option to offer. Vector type 2 is
        // stored, and the check below then skips the selection screen.
        if (offlineMapFileSize.equals("") || offlineMapFileSize.equals("0")) {
            preferencesManager.saveIntPreferences("map_setting_type_user", 2);
        }

        // Only 0 shows the selection screen; 1 (raster) or 2 (vector) mean a type was already
        // chosen.
        int userType = preferencesManager.loadIntPreferences("map_setting_type_user");
        if (userType != 0) {
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startMapActivity();
            finish();
        } else {
            tracker.a(ak.a("start", "raster or vector map", "loads", null).a());
            setContentView(R.layout.map_type);
            try {
                if (logFileHandler != null) {
                    logger.removeHandler(logFileHandler);
                    logFileHandler.close();
                }
                // Writes to log.txt in the mobotex folder on external storage, capped at 1000000
                // bytes with a single file in the rotation.
                logFileHandler = new FileHandler(Environment.getExternalStorageDirectory() + logFilePath, 1000000, 1);
                logFileHandler.setFormatter(new SimpleFormatter());
                logger.addHandler(logFileHandler);
            } catch (SecurityException e) {
                logger.log(Level.SEVERE, "SecurityException", e);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "IOException", e);
            }

            TextView vectorOfflineMapSizeView = (TextView) findViewById(R.id.map_type_vector_offline__map_size);
            TextView vectorMapScaleView = (TextView) findViewById(R.id.map_type_vector_map_scale);
            TextView vectorRoutingView = (TextView) findViewById(R.id.map_type_vector_routing);
            TextView vectorSelectView = (TextView) findViewById(R.id.map_type_vector_select);
            TextView rasterOfflineMapSizeView = (TextView) findViewById(R.id.map_type_rast_offline_map_size);
            TextView rasterMapScaleView = (TextView) findViewById(R.id.map_type_rast_map_scale);
            TextView rasterRoutingView = (TextView) findViewById(R.id.map_type_rast_routing);
            TextView rasterSelectView = (TextView) findViewById(R.id.map_type_rast_select);

            // vector map
            mapName = preferencesManager.loadStringPreferences("offline_map_name");
            // For example, a stored name "city.zip" becomes "city", and a URL ending
            // "maps/city.zip" becomes "maps/city-v2.zip".
            mapName = mapName.replace(".zip", "");
            mapUrl = preferencesManager.loadStringPreferences("offline_map_url");
            mapUrl = mapUrl.replace(".zip", "-v2.zip");
            String offlineMapFileSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size");
            ColorsManager colorsManager = new ColorsManager(this);

            // The displayed vector size comes from offline_map_file_size. The download instead
            // passes offline_map_file_size_v2 through getOfflineMapFileSize.
            float vectorMapFileSize = 0;
            if (offlineMapFileSizeStr != null && !offlineMapFileSizeStr.equals("")) {
                vectorMapFileSize = Float.valueOf(offlineMapFileSizeStr);
            }

            // Bytes are shown as megabytes with two decimals, so 5242880 becomes "5.00 Mb".
            // String.format uses the default locale, so some locales print a decimal comma.
            vectorOfflineMapSizeView.setText(getString(R.string.map_type_size) + String.format("%.2f", (vectorMapFileSize / (1024 * 1024))) + " Mb");
            vectorMapScaleView.setText(getString(R.string.map_type_scale) + "24");
            vectorRoutingView.setText(getString(R.string.map_type_get_directions_offline) + getString(R.string.default_yes));
            vectorSelectView.setBackgroundColor(colorsManager.getTitleColor());
            vectorSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tracker.a(ak.a("start", "vector map", "select", null).a());
                    // Type 2 is saved before the dialog appears, so the choice stays even if the
                    // download is cancelled.
                    preferencesManager.saveIntPreferences("map_setting_type_user", 2);

                    AlertDialog.Builder builder = new AlertDialog.Builder(MapTypeActivity.this);
                    builder.setMessage(getString(R.string.download_map));
                    builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // инициализация загрузчика
                            startDownload();
                            // The download runs in the background while the map opens at once;
                            // Cancel opens the map without downloading.
                            startMapActivity();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startMapActivity();
                        }
                    });
                    builder.show();
                }
            });

            // raster map
            String rasterMapFileSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");
            // Same megabyte display as the vector size, read from offline_map_file_size_mbtiles.
            // Its scale is the stored mbtiles scale rather than the fixed 24.
            float rasterMapFileSize = 0;
            if (rasterMapFileSizeStr != null && !rasterMapFileSizeStr.equals("")) {
                rasterMapFileSize = Float.valueOf(rasterMapFileSizeStr);
            }
            String offlineMapScale = preferencesManager.loadStringPreferences("offline_map_scale_mbtiles");
            rasterOfflineMapSizeView.setText(getString(R.string.map_type_size) + String.format("%.2f", (rasterMapFileSize / (1024 * 1024))) + " Mb");
            rasterMapScaleView.setText(getString(R.string.map_type_scale) + offlineMapScale);
            rasterRoutingView.setText(getString(R.string.map_type_get_directions_offline) + getString(R.string.default_no));
            rasterSelectView.setBackgroundColor(colorsManager.getTitleColor());
            rasterSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tracker.a(ak.a("start", "raster map", "select", null).a());
                    // Raster stores type 1 and opens the map without any download.
                    preferencesManager.saveIntPreferences("map_setting_type_user", 1);
                    startMapActivity();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(tag, "home click");
                // The Up button only closes this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "on Resume");


        ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        if (actionBar != null) {
            // Tints the action bar with the title colour from ColorsManager on API 11 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the matching call in onStop for each start of this activity.
        o.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        o.a((Context) this).b(this);
    }
}
