/*
 * Launch router that decides between opening the offline map and the start flow. If a database
 * hash is stored and no update is pending, it opens EasyMapActivity; otherwise it opens
 * StartActivity. In both cases it finishes itself right away.
 */
package com.beldario.appid1670.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;

public class MainStart extends Activity {
    final String tag = "MainStart";
    MyPreferencesManager preferencesManager;

    /**
     * True only when a hash is stored and is_db_need_update is 0. For example, hash "abc" with the
     * flag at 1 still routes to StartActivity.
     */
    private boolean isDbUpToDate(String avalibleHash) {
        int dbsyncValue = preferencesManager.loadIntPreferences("is_db_need_update");
        return !avalibleHash.equals("") && dbsyncValue == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesManager = new MyPreferencesManager(this);

        // The key matches the one CopyDatabaseService writes after a successful install, so both
        // sides must build it from the same app id.
        String preferencesString = "sqlite_hash_" + new Settings().getAppId(MainStart.this);
        String avalibleHash = preferencesManager.loadStringPreferences(preferencesString);
        if (isDbUpToDate(avalibleHash)) {
            Intent intent = new Intent(this, EasyMapActivity.class);
            intent.putExtra("map_trigger", "offline_map");
            intent.putExtra("is_need_start_activity", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StartActivity.class);
            intent.putExtra("is_need_easymap_activity", true);
            startActivity(intent);
        }
        // Finishing here keeps this router off the back stack.
        finish();
    }

    @Override
    public void onResume () {
        super.onResume();
        Log.d(tag, "on Resume");
    }
}
