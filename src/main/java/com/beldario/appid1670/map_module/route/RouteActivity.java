package com.beldario.appid1670.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.database.RouteTable;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.helper.SubActivity;
import com.beldario.appid1670.helper.TipRightCornerActivity;

import java.util.HashMap;

/**
 * The user's routes, one row per day: a new day is added from the menu, a tap opens the day's
 * route map and a long press deletes the day with its points.
 */
public class RouteActivity extends SubActivity {
	ListView listView;
	SparseArray<HashMap<String, String>> routes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(LayoutInflater.from(this).inflate(R.layout.standart_listview, null, false), 0);
		findViewById(R.id.standart_listview_loader).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.standart_listview_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> route = routes.get(position);
				Intent intent = new Intent(RouteActivity.this, RouteMapActivity.class);
				intent.putExtra("url", route.get("id"));
				intent.putExtra("title", route.get("name"));
				intent.putExtra("map_trigger", getIntent().getStringExtra("map_trigger"));
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(routes.get(position).get("id"));
				return true;
			}
		});
		if (myPreferencesManager.loadIntPreferences("tip_routes_key_generate") == 0) {
			startActivity(new Intent(this, TipRightCornerActivity.class).putExtra("tip_key", TipRightCornerActivity.GENERATE_NEW_ROUTE));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		RouteTable table = new RouteTable(this);
		table.createTableIfNotExists();
		routes = table.select(new String[]{"id", "name"}, "app_id=?", new String[]{new Settings().getAppId(this)}, "id");
		table.closeDatabase();
		listView.setAdapter(new RouteListAdapter(this, routes));
	}

	void addDay() {
		RouteTable table = new RouteTable(this);
		// The next day number that no day in the list is named with.
		String dayName = getString(R.string.route_day) + " ";
		int day = routes.size() + 1;
		for (int i = 0; i < routes.size(); i++) {
			if (routes.get(i).get("name").equals(dayName + day)) {
				day++;
				i = -1;
			}
		}
		ContentValues values = new ContentValues();
		values.put("name", dayName + day);
		values.put("type", "user");
		values.put("app_id", new Settings().getAppId(this));
		table.insert(values);
		table.closeDatabase();
		onResume();
	}

	void confirmDelete(final String routeId) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.default_delete) + "?")
				.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RouteTable table = new RouteTable(RouteActivity.this);
						table.delete("id=?", new String[]{routeId});
						table.closeDatabase();
						RoutePointsTable points = new RoutePointsTable(RouteActivity.this);
						points.createTableIfNotExists();
						points.delete("map_id=?", new String[]{routeId});
						points.closeDatabase();
						onResume();
					}
				})
				.setNegativeButton(R.string.default_cancel, null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.route_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.route_list_add) {
			addDay();
		} else if (item.getItemId() == R.id.route_list_upload) {
			startActivity(new Intent(this, UploadRouteActivity.class));
		} else if (item.getItemId() == R.id.route_list_download) {
			startActivity(new Intent(this, DownloadRouteActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.routes);
	}
}
