/*
 * Calls invalidateOptionsMenu so the activity builds its options menu again.
 */
package com.beldario.appid1670.menu;

import android.app.Activity;

/**
 * Has the screen's action bar menu built again, so its items show the current state.
 */
public class MenuRefresher {

    public static void refresh(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
