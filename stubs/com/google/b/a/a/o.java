// Stand-in for Google Analytics v3's EasyTracker (obfuscated as o in the app's code).
// One tracker for the process; it keeps its hits in memory and sends nothing.
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;

public class o extends Tracker {
    private static o instance;

    /**
     * getInstance(Context). The app also calls activityStart(Activity) by this name; with the
     * names as they stand the two can only be one method, and starting an activity records
     * nothing here.
     */
    public static synchronized o a(Context context) {
        if (instance == null) instance = new o();
        return instance;
    }

    /** activityStop(Activity) */
    public void b(Activity activity) {
    }
}
