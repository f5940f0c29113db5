package com.beldario.appid1670.map_module;

import android.location.Location;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.UserTable;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;

/**
 * The places of one map (the url extra holds its map_id), as a list and on the maps, narrowed by
 * the text filter. With a server_id (a chosen search hit or a user point) it shows that place.
 */
public class MapActivity extends BaseMapActivity {
	static final String[] POINT_COLUMNS = {"id", "server_id", "name", "latitude", "longitude", "icon_url",
			"more_info_url", "favorite", "map_id", "recommended", "address"};

	public String categoryFilter;
	public MapListAdapter listAdapter;
	CircleView favoriteCounter;

	@Override
	protected BaseAdapter getListAdapter() {
		return listAdapter;
	}

	@Override
	protected void handleLocation(Location location, CircleView smallCircleView, CircleSmallView locationCircleView) {
		if (smallCircleView != null) {
			favoriteCounter = smallCircleView;
			favoriteCounter.setCircleText("" + new FavoriteHelper(this).countFavorites());
		}
		listAdapter = new MapListAdapter(this, mapHelper.sortMarkers(location, mapPoints));
		if (listView != null) {
			listView.setAdapter(listAdapter);
		}
		hideMapButtons();
		placeSortButton(1);
		placeMapButton(1);
	}

	@Override
	protected void bindMarkerView(HashMap<String, String> map, View markerView, GoogleMap googleMap) {
		infoWindowHelper.showMapInfo(map, markerView, googleMap);
	}

	@Override
	protected void refreshData() {
		infoWindowHelper.hide();
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapPoints() {
		boolean filtered = categoryFilter != null && !categoryFilter.equals("");
		if (textQueryLayout != null) {
			textQuery.setText(categoryFilter);
			textQueryLayout.setVisibility(filtered ? View.VISIBLE : View.GONE);
		}
		MarkersTable markers = new MarkersTable(this, mainDbFileName);
		if (serverId != null) {
			mapPoints = markers.select(POINT_COLUMNS, "server_id=?", new String[]{serverId});
			if (mapPoints.size() == 0) {
				UserTable user = new UserTable(this);
				mapPoints = user.select(UserTable.allUserColumns, "server_id=?", new String[]{serverId});
				user.closeDatabase();
			}
		} else if (filtered) {
			mapPoints = markers.select(POINT_COLUMNS, "map_id=? AND name LIKE ?", new String[]{mapUrl, "%" + categoryFilter + "%"});
		} else if (mapUrl == null || mapUrl.equals("0")) {
			mapPoints = markers.select(POINT_COLUMNS, null, null);
		} else {
			mapPoints = markers.select(POINT_COLUMNS, "map_id=?", new String[]{mapUrl});
		}
		markers.closeDatabase();
		return mapPoints;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_listview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.map_favorite_list_action_bar_search) {
			showSearchDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setActionBarTitle() {
		MapList mapList = new MapList(this, mainDbFileName);
		String mapId = getIntent().getStringExtra("url");
		SparseArray<HashMap<String, String>> names = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{mapId == null ? "" : mapId});
		mapList.closeDatabase();
		if (names.size() > 0 && getSupportActionBar() != null) {
			getSupportActionBar().setTitle(names.get(0).get("map_name"));
		}
	}
}
