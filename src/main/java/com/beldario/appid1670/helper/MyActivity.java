/*
 * Base activity that supplies shared action-bar behaviour: a default title on create, the title
 * colour and up button on resume, and a cart menu. On API 11 or later, subclasses must assign
 * mDrawerToggle before onPostCreate runs, because onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected all call it there. onStart and onStop pass the activity to the object
 * returned by o.a, through a and then b, so the two calls stay paired over the visible lifetime.
 */
package com.beldario.appid1670.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.b.a.a.o;
import com.beldario.appid1670.R;

public class MyActivity extends AppCompatActivity {

    final String LOG_TAG = "MyActivity";
    /**
     * Kept from onCreateOptionsMenu so the inflated cart menu can be reached later.
     */
    Menu menu;

    protected ActionBarDrawerToggle mDrawerToggle;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setActionBarTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.cart, menu);
        return super.onCreateOptionsMenu(this.menu);
    }

    @Override
    public void onLowMemory() {
        Log.d(LOG_TAG,"onLowMemory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        // The drawer toggle gets the first chance at the item; if it handles it, the switch is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_menu:
                // busket matches none of IntentChooser's actions, so this ends in IntentChooser's
                // no-intent dialog.
                new IntentChooser(this, "busket", null, "");
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        if(actionBar!=null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        o.a((Context) this).a(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        o.a((Context) this).b(this);
    }

    public void setActionBarTitle(){
        // A title extra, which IntentChooser adds whenever its title is non-null, leaves the bar
        // title unchanged; otherwise the default_main string is shown.
        if(getIntent().getStringExtra("title")!=null){
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
            actionBar.setTitle(getString(R.string.default_main));
    }
}
