/*
 * Static helpers that every Robolectric test here shares. startServer, installDatabase,
 * storeSettings and installOfflineMap put the app's files and preferences in place from data that
 * StandInServer serves. launch, idle and waitUntil drive screens and the main looper. The
 * started-activity, started-service and download helpers drain what the app queued with the shadow
 * Application and DownloadManager, then run or complete it by hand. All of them share the single
 * static server, so startServer must run before storeSettings, installOfflineMap or stopServer.
 */
package com.beldario.appid1670;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import com.beldario.appid1670.helper.MyPreferencesManager;

import standin.StandInServer;

/**
 * Plays Android's part for the tests and the start example: the stand-in server as the network,
 * the activities and services the app starts, and the downloads DownloadManager would make.
 */
final class Host {
    /**
     * Created lazily by startServer and cleared only by stopServer, so later tests in the same JVM
     * reuse it.
     */
    static StandInServer server;

    /**
     * Builds the server from the data folder and the same main.sqlite that installDatabase copies.
     * It then sets up the external storage that download code expects, and returns the server.
     */
    static StandInServer startServer() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("stubs/standin/data"), new File("target/assets/en/main.sqlite"));
        }
        // Called on every start, including reuse, so each test routes traffic through the server
        // again.
        server.useAsProxy();
        // Registers 1000000 total, free and available blocks for external storage, so free-space
        // checks see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // Creates the mobotex folder that installOfflineMap and the downloads write into.
        new File(Environment.getExternalStorageDirectory(), "mobotex").mkdirs();
        return server;
    }

    /** The app as its start leaves it: the backends at hand, the main DB installed, the settings stored. */
    static void installGuide() throws Exception {
        startServer();
        installDatabase();
        storeSettings();
    }

    /** The backends out of reach; the next startServer starts them again. */
    static void stopServer() {
        // Expects a running server: a second call without startServer in between fails on the null
        // field.
        server.stop();
        server = null;
    }

    /** The app's main DB as CopyDatabaseService installs it, from the bundled asset. */
    static void installDatabase() throws Exception {
        // Uses the database path of the application context, the same one the app's own helpers
        // resolve.
        File db = app().getDatabasePath("main1670.sqlite");
        db.getParentFile().mkdirs();
        copy(new java.io.FileInputStream("target/assets/en/main.sqlite"), db);
    }

    /** The offline map as its download leaves it: the served zip unpacked into mobotex. */
    static void installOfflineMap() throws Exception {
        // Expects startServer to have run, since the zip is fetched from the server's data.
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new URL("http://maps.backend.example/maps/brunnwald-v2.zip").openStream());
        for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File target = new File(Environment.getExternalStorageDirectory(), "mobotex/" + entry.getName());
            // Directory entries are skipped, because parent folders are created for each file
            // anyway.
            if (!entry.isDirectory()) {
                target.getParentFile().mkdirs();
                // Copies only the current entry, because the stream ends at the entry's end.
                // Files.copy refuses an existing target, so a second install needs the files
                // removed first.
                java.nio.file.Files.copy(zip, target.toPath());
            }
        }
        zip.close();
    }

    /**
     * Single write path for installDatabase and completeDownloads; commons-io creates any missing
     * parent folders.
     */
    static void copy(InputStream in, File target) throws Exception {
        org.apache.commons.io.FileUtils.copyInputStreamToFile(in, target);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main JSON's settings as the start screen stores them. */
    static void storeSettings() throws Exception {
        MyPreferencesManager preferences = new MyPreferencesManager(app());
        // Needs the server, since the settings come from its main JSON map.
        for (Object entry : server.mainJson().entrySet()) {
            Map.Entry setting = (Map.Entry) entry;
            // Number values are skipped and every other value is stored as its text under its key;
            // for example "1" is stored as "1", while 3 is left out.
            if (!(setting.getValue() instanceof Number)) {
                preferences.saveStringPreferences(setting.getKey().toString(), setting.getValue().toString());
            }
        }
    }

    /** The app's RoboSpice service, bound as the system binds it. */
    static void bindSpiceService(Class<? extends Service> spiceService) {
        // setupService runs the service's create step, so onBind can be called on a live instance.
        Service service = Robolectric.setupService(spiceService);
        Intent intent = new Intent(app(), spiceService);
        // The binder is registered for an intent equal to this one (application context plus
        // class), so the app's bindService must use the same component.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app(), spiceService), service.onBind(intent));
    }

    static void idle() {
        // Runs only tasks already due on the main looper; it does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's position, as its GPS reports it. */
    static void setLocation(double latitude, double longitude) {
        android.location.LocationManager manager = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled first, so the simulated fix comes from an active GPS provider.
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper, its clock going with real time, until the condition holds, for up to 10 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round moves the looper clock 20 ms and then tests the condition. A condition that
        // is already true still costs one round, and after 500 failed rounds the AssertionError
        // ends the test.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirmLatestDialog() {
        // Fails if no AlertDialog has been shown; the idle that follows runs whatever the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The screens the app has asked for since the last call, in order, by class name. */
    static java.util.List<String> startedActivities() {
        java.util.List<String> started = new java.util.ArrayList<String>();
        Intent intent;
        // Each call removes the newest remaining intent, so inserting at 0 puts the list oldest
        // first. An intent without a component is listed by its action.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            started.add(0, intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return started;
    }

    /** The Play Store's billing service, as this device has it. */
    static void installBilling(android.os.IBinder billing) {
        // The app reaches the billing binder only if it binds with an equal intent, meaning the
        // same action and package.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new android.content.ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    /** The store's purchase screen, once the app has started it over the screen, is left by the user: cancelled. */
    static void cancelPurchase(org.robolectric.android.controller.ActivityController<? extends Activity> screen) throws Exception {
        final Activity activity = screen.get();
        // Waits until the app has called startIntentSenderForResult, the point where the purchase
        // screen would open.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).getLastIntentSenderRequest() != null;
            }
        });
        // Pausing before the result and resuming after it reproduce what the activity would go
        // through while another screen covers it.
        screen.pause();
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        screen.resume();
        // Runs what the result handler posted.
        idle();
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    static Activity launchNextActivity() throws Exception {
        // Removes the intent from the queue, and expects it to name a component class.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Runs the services the app has started so far. */
    static void runStartedServices() throws Exception {
        Intent intent;
        // Polls again after each service, so services started by an earlier service are also run.
        // Intents without a component cannot be resolved to a class and are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(service)) {
                // An IntentService has its handler run directly on this thread; other services
                // receive one start command with flags 0 and start id 1.
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Completes every download the app (the context that asked) has asked for: the file is fetched from the stand-in
     * server into the requested place, or the download fails, and the broadcast goes out.
     */
    static void completeDownloads(Context context, boolean succeed) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // Queries every download the manager knows, not only those of the current test.
        Cursor all = manager.query(new DownloadManager.Query());
        while (all.moveToNext()) {
            long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            // Downloads already marked successful or failed are skipped, so repeated calls
            // complete only new requests.
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            if (succeed) {
                // On success the file is fetched into the requested destination, and both size
                // fields are set to its length. On failure no file is written.
                File target = new File(request.getDestination().getPath());
                target.getParentFile().mkdirs();
                copy(new URL(request.getUri().toString()).openStream(), target);
                request.setTotalSize(target.length());
                request.setBytesSoFar(target.length());
            }
            request.setStatus(succeed ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            // Sends one broadcast per download, carrying its id, as DownloadManager does when a
            // download finishes.
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // Lets the receivers handle the broadcasts before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
