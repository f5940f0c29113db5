/*
 * Lists every map in the main database's map table by name, using the category adapter with its
 * flag set to false. The loader is hidden at once because the table is read synchronously in
 * onCreate.
 */
package com.beldario.appid1670.map_module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.helper.SubActivity;

/**
 * The categories (maps) of the guide; a tap opens the category's map.
 */
public class CategoriesListActivity extends SubActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(LayoutInflater.from(this).inflate(R.layout.standart_listview, null, false), 0);
		findViewById(R.id.standart_listview_loader).setVisibility(View.GONE);
		MapList mapList = new MapList(this, mainDbFileName);
		ListView listView = (ListView) findViewById(R.id.standart_listview_listview);
		listView.setAdapter(new SearchPoiCategoriesAdapter(this,
				mapList.select(new String[]{"map_id", "map_name"}, "map_name"), false));
		// The rows were read into the adapter's argument before this close, so the list keeps them
		// afterwards.
		mapList.closeDatabase();
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.directory);
	}
}
