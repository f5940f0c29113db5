/*
 * Extracts a zip archive into the directory that holds it on a background AsyncTask, reports
 * percent progress to an optional bar and label, then deletes the archive and has the map activity
 * recheck its offline map state. unzipFile drives the task and calls unzipEntry once per entry.
 * unzipEntry resolves each target through resolveEntryFile, so no entry is written outside the
 * output directory, creates missing directories and copies the bytes. The first failure stops
 * extraction and keeps the archive, but onPostExecute still runs.
 */
package com.beldario.appid1670.helper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.map_module.BaseMapActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipHelper {

    static final String          LOG_TAG = "UnZipHelper";

    static Logger log             = Helper.getMyLog(BaseMapActivity.class.getName());



    /**
     * mkdirs also returns false when the directory already exists, so callers check exists()
     * before calling this.
     */
    private static void createDir(final File dir) {
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Compares canonical paths so ".." segments and links are resolved before the check. The
     * trailing separator keeps a sibling such as "out2" from passing as inside "out". An entry
     * resolving to the base directory itself is also accepted, and a null outputDir means the
     * current directory.
     */
    private static File resolveEntryFile(final String outputDir, final ZipEntry entry) throws IOException {
        final File file = new File(outputDir, entry.getName());
        String basePath = new File(outputDir == null ? "." : outputDir).getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!filePath.startsWith(basePath) && !(filePath + File.separator).equals(basePath)) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }
        return file;
    }

    /**
     * File entries get their parent created first because an archive need not list directory
     * entries before the files inside them.
     */
    public static void unzipEntry(final ZipFile zipfile, final ZipEntry entry, final String outputDir) throws IOException {

        if (entry.isDirectory()) {
            final File file = resolveEntryFile(outputDir, entry);
            if (!file.exists()) {
                createDir(file);
            }
            return;
        }

        final File file = resolveEntryFile(outputDir, entry);
        if (!file.getParentFile().exists()) {
            createDir(file.getParentFile());
        }

        final BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));

        try {
            final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            try {
                IOUtils.copy(is, os);
            } finally {
                // Both streams are closed even when the copy or the opening fails.
                os.close();
            }
        } finally {
            is.close();
        }
    }


    public void unzipFile(final BaseMapActivity mapActivity,
                          final File zipFile,
                          final ProgressBar progressBar,
                          final TextView textProgress,
                          final o tracker) {

        final AsyncTask<File, Integer, Void> unzip = new AsyncTask<File, Integer, Void>() {

            @Override
            protected Void doInBackground(final File... params) {
                Log.d(LOG_TAG, "Start unzip");

                ZipFile zipFolder = null;
                try {
                    zipFolder = new ZipFile(params[0]);
                    log.info("zipFolder.size()= " + zipFolder.size());
                    // Counts every entry, directories included, so the last entry brings progress
                    // to exactly 100.
                    final int files_count = zipFolder.size();
                    final Enumeration<?> en = zipFolder.entries();
                    int percent = 0;
                    int done = 0;
                    while (en.hasMoreElements()) {
                        final ZipEntry ze = (ZipEntry) en.nextElement();
                        UnZipHelper.unzipEntry(zipFolder, ze, params[0].getParent());
                        // Pre-increment counts the entry just written. With 3 entries this
                        // publishes 100/3=33, 200/3=66 and 300/3=100. An empty archive never
                        // enters the loop, so there is no division by zero.
                        percent = 100 * ++done / files_count;
                        publishProgress(percent);
                    }
                } catch (final IOException e) {
                    log.log(Level.SEVERE, "IOException", e);
                    return null;
                } catch (final Exception e) {
                    log.log(Level.SEVERE, "Exception", e);
                    return null;
                } finally {
                    // Closes the archive on success and on failure alike.
                    IOUtils.closeQuietly(zipFolder);
                }

                // Reached only after every entry was extracted; the boolean result of delete is
                // ignored.
                params[0].delete();

                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                Log.d(LOG_TAG, "Finished unzip");
                {

                    tracker.a(ak.a("map", "vector", "unzip through activity finished", null).a());
                    mapActivity.checkOfflineMapState();
                    // Reloads only when the offline map fragment exists and is currently visible.
                    if (null != mapActivity.offlineMapFragment && mapActivity.offlineMapFragment.isVisible()) {
                        mapActivity.offlineMapFragment.reloadMap();
                    }

                }
            }

            @Override
            protected void onProgressUpdate(final Integer... values) {
                // Both progress views are optional; a null one turns progress reporting off.
                if (progressBar != null && textProgress != null) {
                    progressBar.setProgress(values[0]);
                    textProgress.setText(values[0] + "%");
                }
            }

        };
        // From Honeycomb on, execute() runs tasks one at a time on a serial executor. The thread
        // pool lets this long unzip run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            unzip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipFile);
        } else {
            unzip.execute(zipFile);
        }
    }
}
