/*
 * Handles a tap on one related-app row by reading the package name from the row's JSON. An
 * installed app is started through its launch intent. Otherwise the app's store page opens through
 * the market: scheme, and over the web when no activity handles that scheme.
 */
package com.beldario.appid1670.binder_module;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.beldario.appid1670.helper.Helper;

import org.json.simple.JSONObject;

/**
 * A related app's row: an installed app is opened, any other one's store page.
 */
class BinderItemClickListener implements View.OnClickListener
{
    /**
     * Used only for its context, which starts the activities.
     */
    final BinderListAdapter adapter;
    final JSONObject item;

    BinderItemClickListener(BinderListAdapter adapter, JSONObject item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view)
    {
        Context context = adapter.context;
        String packageName = item.get("package").toString();
        if (Helper.isPackageInstalled(packageName, context))
        {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            // Returns so that the store page is not also opened for an installed app.
            return;
        }
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e)
        {
            // Reached when no store app handles market: links; the same details page then opens
            // over http in a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
