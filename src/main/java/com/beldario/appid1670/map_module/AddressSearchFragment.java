/*
 * Runs the address tab of the search for the last query it received. search() looks in the address
 * table for rows whose msa_address contains the query and lists them sorted by MapHelper around
 * the current location; with no match it asks the first geocoder. onYandexResult falls back to the
 * second geocoder when the answer is missing or empty, and onBingResult shows whatever it got,
 * possibly nothing. query is kept so the later, asynchronous steps search and label with the same
 * text.
 */
package com.beldario.appid1670.map_module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldario.appid1670.database.AddressTable;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.map_module.easymap.MapActivityBase;
import com.beldario.appid1670.network.address_search.BingResultParser;
import com.beldario.appid1670.network.address_search.YandexResultParser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The address tab of the search: the app's own address table first, then the Yandex geocoder and,
 * when that finds nothing, Bing.
 */
public class AddressSearchFragment extends Fragment {
	SearchActivity activity;
	ListView listView;
	/**
	 * Starts as an empty string, not null, so search() can compare it before the first query.
	 */
	String query = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (SearchActivity) getActivity();
		listView = new ListView(activity);
		return listView;
	}

	void search(String query) {
		this.query = query;
		// An empty query clears the list and starts no lookup.
		if (query.equals("")) {
			listView.setAdapter(null);
			return;
		}
		AddressTable table = new AddressTable(activity, activity.mainDbFileName);
		SparseArray<HashMap<String, String>> rows = table.select(new String[]{"name", "msa_address", "latitude", "longitude", "server_id"},
				"msa_address LIKE ?", new String[]{"%" + query + "%"});
		table.closeDatabase();
		if (rows.size() > 0) {
			listView.setAdapter(new SearchAddressOwnTableAdapter(activity, new MapHelper(activity.myPreferencesManager).sortMarkers(activity.locationProvider.getLocation(), rows)));
		} else {
			// The answer arrives later, which is why query was stored first.
			new MyTaskGet(activity, "AddressSearchFragment_Yandex").execute(MapActivityBase.yandexUrl(query, activity.locationProvider.getLocation()));
		}
	}

	/** An address list from the app's backend: [{address, name, latitude, longitude}]. */
	public void onSearchResult(Object json, int errorType) {
		// Copies each object's keys into a string row, numbered in arrival order. A non-zero
		// errorType or a non-array gives an empty list, which is still set so that old results go
		// away.
		SparseArray<HashMap<String, String>> rows = new SparseArray<HashMap<String, String>>();
		if (errorType == 0 && json instanceof JSONArray) {
			for (Object item : (JSONArray) json) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (Object key : ((JSONObject) item).keySet()) {
					row.put(key.toString(), String.valueOf(((JSONObject) item).get(key)));
				}
				rows.put(rows.size(), row);
			}
		}
		listView.setAdapter(new SearchAddressAdapter(activity, new MapHelper(activity.myPreferencesManager).sortMarkers(activity.locationProvider.getLocation(), rows)));
	}

	public void onYandexResult(String response) {
		// A null response, such as from a failed request, counts as no results and goes to the
		// fallback.
		ArrayList<SearchResults.AddressResult> addresses = response == null ? null : new YandexResultParser().parseYandexAddress(response);
		if (addresses == null || addresses.isEmpty()) {
			new MyTaskGet(activity, "AddressSearchFragment_Bing").execute(MapActivityBase.bingUrl(query, activity.locationProvider.getLocation()));
		} else {
			showAddresses(addresses);
		}
	}

	public void onBingResult(String response) {
		ArrayList<SearchResults.AddressResult> addresses = response == null ? null : new BingResultParser().parseBingAddress(response);
		// The last step: a failed or unparsable answer shows an empty list.
		showAddresses(addresses == null ? new ArrayList<SearchResults.AddressResult>() : addresses);
	}

	private void showAddresses(ArrayList<SearchResults.AddressResult> addresses) {
		listView.setAdapter(new SearchAddressAdapter2(activity, addresses, query, query, activity.locationProvider));
	}
}
