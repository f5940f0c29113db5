/*
 * Adds nothing to DownloadHelper and only forwards the activity to its constructor.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;

public class MapForgeDownloadHelper extends DownloadHelper {
    public MapForgeDownloadHelper(Activity activity) {
        super(activity);
    }
}
