/*
 * Lists the products of one catalogue page. onCreate sets the layout, disables the drawer
 * indicator and calls downloadJSON, which starts MyTaskGet on the "url" intent extra. showProducts
 * takes the parsed result, reads its "items" array and binds it to the list through
 * CategoriesAdapter.
 */
package com.beldario.appid1670.catalog_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ActivityInterface;
import com.beldario.appid1670.helper.MyActivity;
import com.beldario.appid1670.helper.MyTaskGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductsActivity extends MyActivity implements ActivityInterface {
    private final String tag = "ProductsActivity";
    public void showProducts(Object result) {
        // The cast throws if result is not a JSONObject, and the next cast throws if "items" is
        // not a JSONArray. A null result or a missing "items" key leaves the list without an
        // adapter.
        JSONObject resultObject = (JSONObject) result;
        JSONArray array = null;
        if (resultObject!=null) {
            array = (JSONArray) resultObject.get("items");
        }
        ListView listView = (ListView) findViewById(R.id.products_listview);
        if (array!=null) {
            CategoriesAdapter adapter = new CategoriesAdapter(this, array);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void downloadJSON() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        MyTaskGet myGet = new MyTaskGet(this, tag);
        // With no "url" extra, nothing is loaded and the list stays empty.
        if (url != null)
            myGet.execute(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        mDrawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.products_drawer), R.string.app_name, R.string.app_name);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        downloadJSON();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }
}
