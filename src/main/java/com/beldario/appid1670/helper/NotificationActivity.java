/*
 * Activity that finishes in onCreate, so launching it shows nothing of its own.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
