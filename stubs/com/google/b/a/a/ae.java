// Stand-in for Google Analytics v3's GoogleAnalytics (obfuscated as ae in the app's code):
// hands out one in-memory Tracker per tracking id.
package com.google.b.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ae {
    private static ae instance;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    /** getInstance(Context) */
    public static synchronized ae a(Context context) {
        if (instance == null) instance = new ae();
        return instance;
    }

    /** getTracker(trackingId) */
    public synchronized Tracker a(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
