/*
 * Installs a downloaded SQLite database into the app's databases folder, then opens the offline
 * map. onHandleIntent runs on the IntentService worker thread and does the work in this order. It
 * closes UserTable and copies main.sqlite from the mobotex folder on external storage over the
 * file named by Settings. If that source can't be used and the MainMenu table is missing, it
 * copies a locale-specific main.sqlite from assets instead. It then deletes every .sqlite file in
 * that folder, saves the new hash only after a successful copy, re-marks favourites in the new
 * markers database, and starts EasyMapActivity.
 */
package com.beldario.appid1670.start;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.database.MainMenu;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class CopyDatabaseService extends IntentService {
    final String tag = "CopyDatabaseService";
    /**
     * Filled from the "newHash" extra and can end up null when that extra is absent; the save step
     * checks for both null and empty.
     */
    String newHash = "";

    o tracker;
    /**
     * dbFileName and tableDbFileName receive the same value from getDbFileNameIfDbNotExisting.
     * dbFileName names the file that is written, and tableDbFileName the one opened through
     * MainMenu and MarkersTable.
     */
    String dbFileName = "";
    String tableDbFileName = "";

    public CopyDatabaseService() {
        super("CopyDatabaseService");
    }

    //копирует файл в файл, возвращает результат
    private boolean copyFile(File fromFile, File toFile) {
        // Returns true only if every chunk was written and both explicit closes succeeded, because
        // result is set after them. Any IOException is swallowed and leaves false. closeQuietly in
        // finally covers the streams left open when an exception skipped the explicit closes. An
        // empty source leaves toFile empty and still returns true.
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);

            byte[] buffer = new byte[1024];
            int length;

            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            out.flush();
            out.close();
            in.close();

            result = true;
        } catch (IOException ex) {

        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
        return result;
    }

    //стартует Easy Map
    private void startEasyMapActivity() {
        Intent intent = new Intent(this, EasyMapActivity.class);
        intent.putExtra("map_trigger", "offline_map");
        // An activity started from a Service needs FLAG_ACTIVITY_NEW_TASK.
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get NEW_TASK alone
        // and may keep earlier activities underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    //копирует БД в папку приложения из asset folder
    public void copyDatabaseFromAssets() {
        // Reads tracker and dbFileName, which are assigned only in onHandleIntent, so it must run
        // after that method has set them.
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            // Only the parent of the user_db.sqlite path is kept, giving the app's databases
            // directory as the target folder.
            String dbPattern = getDatabasePath("user_db.sqlite").getParent();
            // выбираем папку БД по языку локали
            String dbFolder = null;
            // Languages with their own bundled asset folder use their code, so a German locale
            // reads de/main.sqlite. Any other language, such as "nl", falls back to
            // en/main.sqlite.
            if (Locale.getDefault().getLanguage().equals("ru") ||
                    Locale.getDefault().getLanguage().equals("de") ||
                    Locale.getDefault().getLanguage().equals("fr") ||
                    Locale.getDefault().getLanguage().equals("es") ||
                    Locale.getDefault().getLanguage().equals("pt") ||
                    Locale.getDefault().getLanguage().equals("it") ||
                    Locale.getDefault().getLanguage().equals("ja") ||
                    Locale.getDefault().getLanguage().equals("zh") ||
                    Locale.getDefault().getLanguage().equals("ko"))
                dbFolder = Locale.getDefault().getLanguage() + "/";
            else
                dbFolder = "en/";

            myInput = getAssets().open(dbFolder + "main.sqlite");

            // Путь к новой базе данных
            String outFileName = dbPattern + "/" + dbFileName;

            tracker.a(ak.a("start", "db updater", "copy database to " + outFileName, null).a());
            Log.d(tag, "outputFileName= " + outFileName);
            // Открываем поток для записи

            myOutput = new FileOutputStream(outFileName);

            // копируем данные
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            // A missing asset or a write error ends the copy here without rethrowing; the caller
            // learns the outcome only by re-checking isTableExists.
            tracker.a(ak.a("start", "db updater", "copy database IOException", null).a());
        } finally {
            IOUtils.closeQuietly(myOutput);
            IOUtils.closeQuietly(myInput);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(tag, "onStartCommand");
        if (intent != null) {
            // getStringExtra returns null when the extra is absent.
            newHash = intent.getStringExtra("newHash");
        }

        tracker = o.a(this);
        MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
        tracker.a(ak.a("start", "db updater", "service is started", null).a());
        dbFileName = new Settings().getDbFileNameIfDbNotExisting(this);
        tableDbFileName = new Settings().getDbFileNameIfDbNotExisting(this);
        File fromFile = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex/main.sqlite");
        UserTable userTable = new UserTable(this);
        // The user database is closed before any file in the same databases folder is overwritten.
        userTable.closeDatabase();
        String dbPattern = this.getDatabasePath("user_db.sqlite").getParent();
        File dbPathFile = new File(dbPattern + "/" + dbFileName);
        // The new hash is kept only once the downloaded DB is installed, so a failed update is
        // asked for again.
        boolean installed = false;
        // The downloaded file is preferred, and copyFile is attempted only when it exists and is
        // readable. installed stays false on every other path.
        if (fromFile.exists() && fromFile.canRead()) {
            installed = copyFile(fromFile, dbPathFile);
            if (installed) {
                tracker.a(ak.a("start", "db updater", "service copy complete", null).a());
                Log.d(tag, "Копирование выполнено");
            } else {
                Log.d(tag, "Ошибка копирования");
                tracker.a(ak.a("start", "db updater", "service copy file error", null).a());
            }
        } else {
            Log.d(tag, "Копирование скаченной БД невозможно");
            tracker.a(ak.a("start", "db updater", "service copy impossible = " + Environment.getExternalStorageDirectory().getPath(), null).a());
            // Only the first failing reason is reported, checked in the order existence, then
            // readability.
            if (!fromFile.exists()) {
                tracker.a(ak.a("start", "db updater", "service copy impossible - from isn't exist!", null).a());
            } else if (!fromFile.canRead()) {
                tracker.a(ak.a("start", "db updater", "service copy impossible - from can't read!", null).a());
            } else if (!dbPathFile.canWrite()) {
                tracker.a(ak.a("start", "db updater", "service copy impossible - dbPathFile can't write!", null).a());
            }

            // When the download can't be used, the current database is kept if its MainMenu table
            // exists. Otherwise the bundled asset database is copied in, and the same check is
            // repeated to report whether that worked.
            MainMenu mainMenu = new MainMenu(this, tableDbFileName);
            if (mainMenu.isTableExists()) {
                tracker.a(ak.a("start", "db updater", "service copy impossible, table exist", null).a());
            } else {
                copyDatabaseFromAssets();
                if (mainMenu.isTableExists()) {
                    tracker.a(ak.a("start", "db updater", "service copy impossible, copied", null).a());
                } else {
                    tracker.a(ak.a("start", "db updater", "service copy impossible, table isn't exist", null).a());
                }
            }

            mainMenu.closeDatabase();
        }
        // удаляем скаченные файлы .sqlite
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex");
        // listFiles returns null when the folder is missing or unreadable, so the null check skips
        // the loop. Every .sqlite file there is deleted whether or not its copy succeeded.
        File[] fArray = file.listFiles();
        if ((fArray != null) && (fArray.length > 0)) {
            for (File fRemove : fArray) {
                if (fRemove.getName().endsWith(".sqlite")) {
                    fRemove.delete();
                }
            }
        }
        Log.d(tag, "Выполнили удаление старых файлов");

        // The hash stored under sqlite_hash_ plus the app id, together with is_db_need_update set
        // to 0, is exactly what MainStart.isDbUpToDate tests. Writing both lets the next launch
        // skip the update.
        if (installed && newHash != null && !newHash.equals("")) {
            String preferencesString = "sqlite_hash_" + new Settings().getAppId(this);
            preferencesManager.saveStringPreferences(preferencesString, newHash);
            preferencesManager.saveIntPreferences("is_db_need_update", 0);
        }


        String columnName = "server_id";
        String condition = "favorite=?";
        userTable = new UserTable(this);
        // Collects the server_id of every user row whose favorite column equals "1".
        SparseArray<HashMap<String, String>> list = userTable.select(new String[]{columnName}, condition, new String[]{"1"});
        userTable.closeDatabase();

        //восстанавливаем избранные точки в новой БД
        String serverId = "";
        MarkersTable markersTable = new MarkersTable(this, tableDbFileName);
        // Rows are read with get(i), which looks up key i, so this walks keys 0 to size-1 of the
        // returned SparseArray.
        for (int i = 0; i < list.size(); i++) {
            serverId = list.get(i).get(columnName);
            condition = "server_id=?";
            // Only favourites that still exist in the new markers database under the same
            // server_id get favorite set back to "1". Those missing from it are dropped without
            // notice.
            SparseArray<HashMap<String, String>> attemptMarker = markersTable.select(new String[]{"id"}, condition, new String[]{serverId});
            if (attemptMarker.size() > 0) {
                Log.d(tag, "Обновили точку " + serverId);
                ContentValues cv = new ContentValues();
                cv.put("favorite", "1");
                markersTable.update(cv, "server_id=?", new String[]{serverId});
            }
        }
        markersTable.closeDatabase();


        // Stores 2, the value the vector option in MapTypeActivity saves. Any non-zero value makes
        // MapTypeActivity open the map directly.
        preferencesManager.saveIntPreferences("map_setting_type_user", 2);
        Log.d(tag, "Запустили MainActivity");
        // преходим в приложение
        startEasyMapActivity();
    }
}
