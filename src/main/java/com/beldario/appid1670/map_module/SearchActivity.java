package com.beldario.appid1670.map_module;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.helper.SubActivity;

import java.util.HashMap;

/**
 * Search: places by name, the categories, addresses (own table, then the geocoders) and
 * coordinates. The chosen point goes back to the caller; with master_type "routing" only points
 * are offered.
 */
public class SearchActivity extends SubActivity {
	public AddressSearchFragment addressFragment;
	EditText queryView;
	ListView listView;
	LocationProvider locationProvider;
	String tab = "places";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(LayoutInflater.from(this).inflate(R.layout.search, null, false), 0);
		locationProvider = new LocationProvider(this, "SearchActivity");
		queryView = (EditText) findViewById(R.id.search_query);
		listView = (ListView) findViewById(R.id.search_list);
		queryView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search();
			}
		});
		bindTab(R.id.search_tab_places, "places");
		bindTab(R.id.search_tab_categories, "categories");
		bindTab(R.id.search_tab_address, "address");
		bindTab(R.id.search_tab_coordinates, "coordinates");
		if ("routing".equals(getIntent().getStringExtra("master_type"))) {
			findViewById(R.id.search_tab_categories).setVisibility(View.GONE);
		}
		search();
	}

	private void bindTab(int id, final String name) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab = name;
				search();
			}
		});
	}

	/** Shows the current tab's results for the query. */
	void search() {
		String query = queryView.getText().toString().trim();
		boolean fragmentTab = tab.equals("address") || tab.equals("coordinates");
		listView.setVisibility(fragmentTab ? View.GONE : View.VISIBLE);
		if (tab.equals("places")) {
			MarkersTable markers = new MarkersTable(this, mainDbFileName);
			SparseArray<HashMap<String, String>> places = markers.select(new String[]{"name", "latitude", "longitude",
					"server_id", "map_id", "favorite"}, "name LIKE ?", new String[]{"%" + query + "%"});
			markers.closeDatabase();
			if ("routing".equals(getIntent().getStringExtra("master_type"))) {
				listView.setAdapter(new SearchResultAdapter(this, places, locationProvider));
			} else {
				Location location = locationProvider.getLocation();
				for (int i = 0; i < places.size(); i++) {
					HashMap<String, String> place = places.get(i);
					if (location != null) {
						Location placeLocation = new Location("place");
						placeLocation.setLatitude(Double.parseDouble(place.get("latitude")));
						placeLocation.setLongitude(Double.parseDouble(place.get("longitude")));
						place.put("distance", String.valueOf(location.distanceTo(placeLocation) / 1000));
					}
				}
				listView.setAdapter(new SearchPoiAdapter(this, places));
			}
		} else if (tab.equals("categories")) {
			MapList mapList = new MapList(this, mainDbFileName);
			SparseArray<HashMap<String, String>> categories = mapList.select(new String[]{"map_id", "map_name"},
					"map_name LIKE ?", new String[]{"%" + query + "%"});
			mapList.closeDatabase();
			listView.setAdapter(new SearchPoiCategoriesAdapter(this, categories, false));
		} else if (tab.equals("address")) {
			if (addressFragment == null) {
				addressFragment = new AddressSearchFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.search_content, addressFragment).commitNow();
			addressFragment.search(query);
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.search_content, new SearchCoordinatesFragment()).commitNow();
		}
	}

	public void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(queryView.getWindowToken(), 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		locationProvider.stop();
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.default_search);
	}
}
