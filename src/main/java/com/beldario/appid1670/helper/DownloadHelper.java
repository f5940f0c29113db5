/*
 * Starts DownloadManager downloads of map and database files into a folder on external storage,
 * and tracks them by the ids DownloadManager returns. beginDownload is the entry point: it may ask
 * the user about Wi-Fi, then startDownload clears the old file, checks free space and enqueues.
 * saveEnqueue then stores the id in preferences under a key chosen by type. showProgress and
 * stopDownload read that id back through getEnqueue, so they act on the last enqueue for that
 * type, and they share the downloading flag. startDownloadSQLite is a separate path for the main
 * database and requires twice the file size free.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.MainMenu;
import com.beldario.appid1670.map_module.BaseMapActivity;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.menu.DownloadButton;
import com.beldario.appid1670.start.StartActivity;

import java.io.File;
import java.util.logging.Logger;

public class DownloadHelper {
    final String LOG_TAG = "DownloadHelper";

    /**
     * Type codes that choose the preference key for the enqueue id; any value other than
     * VECTOR_MAP or RASTER_MAP is filed under the database key.
     */
    public static final int VECTOR_MAP = 0;
    public static final int RASTER_MAP = 1;
    public static final int DB = 2;

    Activity activity;
    DownloadManager downloadManager;
    MyPreferencesManager myPreferencesManager;
    /**
     * Shared static logger from Helper.getMyLog; the name passed here only matters if this is the
     * first call.
     */
    Logger log = Helper.getMyLog(DownloadHelper.class.getName());

    /**
     * Loop condition for every polling thread started by showProgress on this instance. A poller
     * sets it true when it starts; a finished or failed status, or stopDownload, sets it false. So
     * one stop or one finished download ends all pollers of this helper.
     */
    public boolean downloading;

    public DownloadHelper(Activity activity) {
        this.activity = activity;

        downloadManager = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        myPreferencesManager = new MyPreferencesManager(this.activity);
    }

    /**
     * Compares free bytes on external storage against fileSize in bytes and shows the no-space
     * dialog when short; a size exactly equal to the free space passes.
     */
    private boolean isHaveFreeSpace(float fileSize) {
        boolean res = true;

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to long before multiplying keeps block size times block count from overflowing
        // int on large volumes.
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();

        if (bytesAvailable < fileSize) {
            res = false;
            showNoSpaceAlert(bytesAvailable, fileSize);
        }

        return res;
    }

    /**
     * Enqueues nothing when the URL is null or empty or parsing throws. Otherwise the download
     * goes to fileName in the same folder startDownload cleared, is titled with the app name, and
     * its id is saved per type.
     */
    private void makeDownloadRequest(String fileUrl, String fileName, boolean isOnlyWifi, int type) {
        Uri source = null;
        DownloadManager.Request request;

        Log.d(LOG_TAG, "file url = " + fileUrl);

        try {
            if (fileUrl != null && !fileUrl.equals(""))
                source = Uri.parse(fileUrl);
        } catch (Exception e) {
            return;
        }

        if(source != null) {
            request = new DownloadManager.Request(source);
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mobotex/", fileName)));
            // Limits DownloadManager to Wi-Fi, so the request is not carried out over other
            // networks.
            if (isOnlyWifi)
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle(activity.getString(R.string.app_name));
            long enqueue = downloadManager.enqueue(request);
            saveEnqueue(enqueue, type);

        }
    }

    /**
     * Only EasyMapActivity gets its right-drawer fragment registered; any other activity is left
     * untouched.
     */
    final void registerFragmentForRightDrawer() {
        if(activity instanceof EasyMapActivity){
            ((EasyMapActivity) activity).registerRightDrawerFragment();
        }
    }

    /**
     * Hides the map buttons only when the activity is a BaseMapActivity whose offlineMapFragment
     * is set.
     */
    final void registerProgressForMapButton() {
        if(activity instanceof BaseMapActivity && ((BaseMapActivity) activity).offlineMapFragment != null){
            ((BaseMapActivity) activity).offlineMapFragment.hideMapButtons();
        }
    }

    /**
     * Overwrites the previous id for the type, so only the latest download of each type can be
     * polled or cancelled.
     */
    private void saveEnqueue(long enqueue, int type) {
        if (type == VECTOR_MAP) {
            Log.d(LOG_TAG, "saved vector enqueue= " + enqueue);
            myPreferencesManager.saveLongPreferences("download_helper_enqueue_vector", enqueue);
        } else if(type == RASTER_MAP) {
            Log.d(LOG_TAG, "saved raster enqueue= " + enqueue);
            myPreferencesManager.saveLongPreferences("download_helper_enqueue_raster", enqueue);
        } else {
            Log.d(LOG_TAG, "saved db enqueue= " + enqueue);
            myPreferencesManager.saveLongPreferences("download_helper_enqueue_db", enqueue);
        }
    }

    /**
     * Sizes are shown in megabytes. Needing 52428800 bytes prints as 50.00, while free space uses
     * integer division, so 31981568 bytes prints as 30.
     */
    private void showNoSpaceAlert(long bytesAvailable, float fileSize) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        long realFreeSpace = bytesAvailable / (1024 * 1024);
        String realFileSize = String.format("%.2f", fileSize / (1024 * 1024));
        ad.setMessage(activity.getString(R.string.map_no_space_1) + realFileSize + " Mb, " + activity.getString(R.string.map_no_space_2) + realFreeSpace + " Mb");
        // The OK button only closes the dialog; no download is started.
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.show();
    }

    /**
     * Deletes any earlier file at the destination first, even if the space check then fails and
     * nothing is enqueued.
     */
    final void startDownload(float fullFileSize, String fileUrl, String fileName, boolean isOnlyWifi, int type) {
        File fileToDelete = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + fileName);
        if (fileToDelete.exists()) {
            fileToDelete.delete();
        }

        if (isHaveFreeSpace(fullFileSize)) {
            makeDownloadRequest(fileUrl, fileName, isOnlyWifi, type);
        }
    }

    /**
     * If Wi-Fi only is requested and Wi-Fi is known to be disconnected, the user chooses: OK
     * downloads over any network, and Cancel asks a BaseMapActivity to recheck its offline map
     * state. If the connectivity service or the Wi-Fi info is missing, the dialog is skipped and
     * isOnlyWifi is passed on unchanged.
     */
    public void beginDownload(final float fullFileSize, final String fileUrl, final String fileName, final int type, boolean isOnlyWifi) {
        ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = null;

        if (conMan != null)
            wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (isOnlyWifi && wifi != null && !wifi.isConnected()) {
            AlertDialog.Builder ad2 = new AlertDialog.Builder(activity);
            ad2.setMessage(activity.getString(R.string.default_no_wifi));
            ad2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    // Passes false so the request is not limited to Wi-Fi, since the user agreed
                    // to download without it.
                    startDownload(fullFileSize, fileUrl, fileName, false, type);
                    registerProgressForMapButton();
                    registerFragmentForRightDrawer();
                }
            });
            ad2.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    if(activity instanceof BaseMapActivity){
                        ((BaseMapActivity) activity).checkOfflineMapState();
                    }
                }
            });
            ad2.show();
        } else {
            startDownload(fullFileSize, fileUrl, fileName, isOnlyWifi, type);
            // The map buttons are hidden and the drawer registered even when the space check or an
            // empty URL stopped the download.
            registerProgressForMapButton();
            registerFragmentForRightDrawer();
        }
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Reads the id persisted by saveEnqueue or startDownloadSQLite, with the same key mapping:
     * unknown types go to the database key.
     */
    public long getEnqueue(int type) {
        long result;
        if(type == VECTOR_MAP){
            result = myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");
        } else if(type == RASTER_MAP){
            result = myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
        } else {
            result = myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
        }
        return result;
    }

    /**
     * Polls once a second by the stored id, re-read each tick. It stops on STATUS_SUCCESSFUL or
     * STATUS_FAILED, when no row matches the id, or when downloading is cleared.
     */
    public Thread showProgress(final ProgressBar progressBar, final TextView textProgress, final DownloadButton downloadButton, final int type) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "START NEW THREAD");
                downloading = true;
                while (downloading) {
                    // Sleeps before the first query, so the first UI update comes about a second
                    // after the thread starts.
                    SystemClock.sleep(1000);

                    DownloadManager.Query query = new DownloadManager.Query();
                    // The id is re-read every tick, so a newer download of the same type is picked
                    // up without starting a new thread.
                    long enqueue = getEnqueue(type);
                    Log.d(LOG_TAG, "enqueue = " + enqueue);
                    query.setFilterById(enqueue);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        final int bytes_so_far = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int total_size = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // A final status ends the loop only after this tick's UI update has been
                        // posted.
                        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL || downloadStatus == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }
                        // Multiplies as long so bytes times 100 cannot overflow int. For example,
                        // 31457280 of 125829120 bytes gives 25.
                        final int progress = (int) ((bytes_so_far * 100L) / total_size);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // All three views skip the update once every byte has arrived, so
                                // a completed download does not move them to 100 here.
                                if(downloadButton != null && bytes_so_far != total_size) {
                                    downloadButton.setState("cancel", progress);
                                }
                                if (progressBar != null && bytes_so_far != total_size) {
                                    progressBar.setProgress(progress);
                                }
                                if (textProgress != null && bytes_so_far != total_size) {
                                    textProgress.setText(progress + "%");
                                }
                            }
                        });
                    } else {
                        // No row for this id: this poller ends; the others go on.
                        c.close();
                        break;
                    }
                    c.close();
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Clears the shared flag, which ends every poller of this helper at its next check, then
     * removes the stored id for the type from DownloadManager.
     */
    public void stopDownload(int type) {
        downloading = false;
        downloadManager.remove(getEnqueue(type));
    }

    /**
     * Needs twice fileSize free: for 104857600 bytes, at least 209715200 must be available. Low
     * space, or an IllegalStateException while building or enqueuing the request, both fall back
     * to startMainActivityIfPossible. The file is named main.sqlite, and unlike startDownload an
     * existing file there is not deleted first.
     */
    public void startDownloadSQLite(o tracker, float fileSize, String downloadUrl) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();

        long mb = bytesAvailable / (1024 * 1024);
        if(bytesAvailable < fileSize*2){
            startMainActivityIfPossible(tracker, fileSize, mb);
        } else {
            try {
                DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
                downloadRequest.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mobotex/", "main.sqlite")));
                downloadRequest.setTitle(activity.getString(R.string.app_name));
                long enqueue = downloadManager.enqueue(downloadRequest);
                // Stored under the same key getEnqueue uses for DB, so showProgress and
                // stopDownload with that type find this download.
                myPreferencesManager.saveLongPreferences("download_helper_enqueue_db", enqueue);
            } catch (IllegalStateException e){
                tracker.a(ak.a("start", "db updater", "start download - IllegalStateException", null).a());
                startMainActivityIfPossible(tracker, fileSize, mb);
            }
        }
    }

    /**
     * Continues with the existing database only if the main DB file is non-empty, the table exists and
     * the activity is StartActivity. Otherwise it shows a dialog whose OK unregisters the receiver
     * and finishes the activity.
     */
    private void startMainActivityIfPossible(o tracker, float fileSize, long mb) {
        // Finds the databases folder from the parent of a known database path, then checks the
        // file named by Settings inside it.
        String databasesFolder = activity.getDatabasePath("user_db.sqlite").getParent();
        Settings settings = new Settings();
        String dbName = settings.getDbFileName(activity);
        File file = new File(databasesFolder, dbName);
        MainMenu mainMenu = new MainMenu(activity, dbName);

        if(file.exists() && file.length() > 0 && activity instanceof StartActivity && mainMenu.isTableExists()){
            tracker.a(ak.a("start", "db updater", "start download - no free space have database", null).a());
            StartActivity startActivity = (StartActivity)activity;
            startActivity.startMainActivity();
        } else {
            tracker.a(ak.a("start", "db updater", "start download - no free space no database", null).a());
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            // Reports twice fileSize as the requirement, matching the check in
            // startDownloadSQLite, and mb, already in whole megabytes, as the free space.
            String realFileSize = String.format("%.2f", 2*fileSize / (1024 * 1024));
            ad.setMessage(activity.getString(R.string.map_no_space_1) + realFileSize + " Mb, " + activity.getString(R.string.map_no_space_2) + mb + " Mb");
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    if(activity instanceof StartActivity){
                        activity.unregisterReceiver(((StartActivity)activity).downloadReceiver);
                    }
                    activity.finish();
                }
            });
            ad.show();
        }

        // Closes the MainMenu database on both branches, after the decision is made.
        mainMenu.closeDatabase();
    }
}
