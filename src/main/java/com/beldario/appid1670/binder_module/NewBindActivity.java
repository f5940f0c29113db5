/*
 * Fills the related-apps list when its data arrives. A JSONArray becomes the adapter's data, and
 * any other result, such as a failed load, gives an empty list rather than leaving the list
 * without an adapter.
 */
package com.beldario.appid1670.binder_module;

import android.widget.ListView;

import com.beldario.appid1670.R;

import org.json.simple.JSONArray;

/**
 * The related apps of the url extra's list, [{name, package}]: installed ones open, the others
 * open their store page.
 */
public class NewBindActivity extends BindActivity
{
    public void onBindDataLoaded(Object obj)
    {
        listView = (ListView) findViewById(R.id.binder_list);
        adapter = new BinderListAdapter(this, obj instanceof JSONArray ? (JSONArray) obj : new JSONArray());
        listView.setAdapter(adapter);
    }
}
