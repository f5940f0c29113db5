// Stand-in for Google Analytics v3's EasyTracker (obfuscated as o in the app's code).
// One tracker for the process; it keeps its hits in memory and sends nothing.
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;

public class o extends Tracker {
    private static o instance;

    /** getInstance(Context) */
    public static synchronized o a(Context context) {
        if (instance == null) instance = new o();
        return instance;
    }

    /** activityStart(Activity) */
    public void a(Activity activity) {
    }

    /** activityStop(Activity) */
    public void b(Activity activity) {
    }
}
