/*
 * Repeats StartTest's first-launch path while printing each step. MainStart hands over to
 * StartActivity, and the example waits for its downloadReceiver before completing the DB download
 * successfully and running the started services. The map screen that follows has its drawer items
 * and places printed. The example starts the server itself and stops it at the end.
 */
package com.beldario.appid1670;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.start.MainStart;
import com.beldario.appid1670.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The README's start command: launches the app as Android would, with the stand-in server as the
 * network, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.startServer();
        Host.launch(MainStart.class, new Intent());
        final StartActivity start = (StartActivity) Host.launchNextActivity();
        System.out.println("Screen: " + start.getClass().getSimpleName() + ", loading the main JSON");
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The download must not be completed until StartActivity has set downloadReceiver.
                return start.downloadReceiver != null;
            }
        });
        System.out.println("Downloading the main DB");
        Host.completeDownloads(start, true);
        Host.runStartedServices();
        Activity screen = Host.launchNextActivity();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        ListAdapter drawer = ((ListView) screen.findViewById(R.id.left_drawer)).getAdapter();
        // Starts at 1, so drawer item 0 is never printed.
        for (int i = 1; i < drawer.getCount(); i++) {
            System.out.println("  drawer: " + ((HashMap) drawer.getItem(i)).get("item_name"));
        }
        // The cast expects the map to be the screen reached; any other activity here throws
        // ClassCastException.
        EasyMapActivity map = (EasyMapActivity) screen;
        for (int i = 0; i < map.mapPoints.size(); i++) {
            HashMap<String, String> place = map.mapPoints.get(i);
            System.out.println("  place: " + place.get("name") + " (" + place.get("latitude") + ", " + place.get("longitude") + ")");
        }
        Host.server.stop();
    }
}
