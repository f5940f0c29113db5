/*
 * An AppCompatActivity that inflates the map action-bar menu and opens ContactActivity from its
 * list action. From Honeycomb on, it keeps an optional ActionBarDrawerToggle in step. onStart and
 * onStop pass the activity to o.a(this).a and o.a(this).b.
 */
package com.beldario.appid1670.map_module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.beldario.appid1670.R;
import com.beldario.appid1670.map_module.contact_page.ContactActivity;
import com.google.b.a.a.o;

public class MapActivity2 extends AppCompatActivity {

    /**
     * Public and not assigned here. While it is null, onPostCreate skips syncing and menu items
     * bypass the toggle.
     */
    public ActionBarDrawerToggle compat;
    final String tag = "ExMapActivity";
    /**
     * Not assigned in this class, so the rebuild in onResume runs only if other code stores the
     * menu.
     */
    Menu menu;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (compat != null) {
                compat.syncState();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            compat.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu_action_bar_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (menu != null) {
            // Clearing first keeps the inflate in onCreateOptionsMenu from adding the same items
            // twice.
            menu.clear();
            onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onLowMemory() {
        // super is not called here, and the event is only logged.
        Log.d(tag, "onLowMemory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "press!");
        // Stays true when the toggle used the item or the list action ran. Only unknown ids take
        // the superclass result.
        boolean result = true;
        // Items are handled here only below Honeycomb, when compat is null, or when compat.onOptionsItemSelected(item)
        // returns false. This is checked in that order, so compat is never called on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || compat == null || !compat.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.map_action_show_list:
                    Intent i = new Intent(this, ContactActivity.class);
                    startActivity(i);
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the call in onStop, so each start of the activity is matched by a stop.
        o.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        o.a((Context) this).b(this);
    }
}
