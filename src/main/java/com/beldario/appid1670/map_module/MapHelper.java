/*
 * Turns stored marker rows, which are string maps, into numbers and sorted search results, and
 * looks up a marker's map name in the database. parseLatitude and parseLongitude read coordinates
 * leniently. getMapNameByServerId chains a marker lookup into a map-list lookup. sortMarkers
 * builds SearchResult objects with distances and orders them by the sort type read from
 * preferences.
 */
package com.beldario.appid1670.map_module;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class MapHelper {

	MyPreferencesManager preferences;

	/**
	 * Leaves preferences null, so sortMarkers falls back to sort type 0.
	 */
	public MapHelper() {
	}

	public MapHelper(MyPreferencesManager preferences) {
		super();
		this.preferences = preferences;
	}

	/**
	 * Returns 0 when the map is null, when the "latitude" key is absent, or when its text is not a
	 * number; for example "abc" gives 0 rather than an exception.
	 */
	protected double parseLatitude(HashMap<String, String> mHash) {
		double latitude = 0;
		if (mHash != null) {
			if (mHash.get("latitude") != null) {
				try {
					latitude = Double.parseDouble(mHash
							.get("latitude"));
				} catch (NumberFormatException e) {
					latitude = 0;
				}
			}

		}
		return latitude;
	}

	/**
	 * Same rules as parseLatitude, applied to the "longitude" key.
	 */
	protected double parseLongitude(HashMap<String, String> mHash) {
		double longitude = 0;
		if (mHash != null) {
			if (mHash.get("longitude") != null) {
				try {
					longitude = Double.parseDouble(mHash
							.get("longitude"));
				} catch (NumberFormatException e) {
					longitude = 0;
				}
			}
		}
		return longitude;
	}

	/**
	 * Does two lookups: the marker row with this server_id gives a map_id, and the map_list row
	 * with that map_id gives map_name. Only the first row of each lookup is used. Any empty or
	 * missing step leaves the result as "", and the markers database is closed on every path.
	 */
	public String getMapNameByServerId(Context mContext, String serverId) {
		String mapName = "";
		Settings settings = new Settings();
		String dbFileName = settings.getDbFileName(mContext);
		MarkersTable markersTable = new MarkersTable(mContext, dbFileName);
		if (serverId != null && !serverId.equals("")) {
			SparseArray<HashMap<String, String>> markersSparseArray = markersTable
					.select(new String[] { "map_id" },
							"server_id=?",
							new String[] { serverId });
			if (markersSparseArray.size() > 0) {
				String mapId = markersSparseArray.get(0).get(
						"map_id");
				if (!mapId.equals("")) {
					MapList mapList = new MapList(mContext, dbFileName);
					SparseArray<HashMap<String, String>> mapListArray = null;
					if (mapList.isTableExists()) {
						mapListArray = mapList.select(
								new String[] { "map_name" },
								"map_id=?", new String[] { mapId },
								null, null, null, null);
						if (mapListArray.size() > 0) {
							mapName = mapListArray.get(0).get("map_name");
						}
					}
					// Closed whether or not the table existed, since the helper was opened just
					// above.
					mapList.closeDatabase();
				}
			}

		}
		markersTable.closeDatabase();
		return mapName;
	}

	/**
	 * Returns null for a null array; otherwise returns an array of the same length, sorted in
	 * descending order.
	 */
	public SearchResult[] sortMarkers(Location currentLocation,
			SparseArray<HashMap<String, String>> markersSparseArray) {
		int sortType = 0;
		if (preferences != null) {
			sortType = preferences.loadIntPreferences("maplist_sort_type");
			Log.d("MapHelper", "sortType = " + sortType);
		}

		SearchResult[] markersUnSortedArray = null;

		if (markersSparseArray != null) {
			if (markersSparseArray.size() < 300) {
				markersUnSortedArray = new SearchResult[markersSparseArray
						.size()];
			} else {
				markersUnSortedArray = new SearchResult[markersSparseArray
						.size()];
			}

			// This field is static, so the value is shared by every SearchResult and is set before
			// any instance is built or sorted.
			SearchResult.sortType = sortType;

			for (int i = 0; i < markersSparseArray.size(); i++) {
				// get(i) looks up by key, so the rows must be keyed 0 to size-1. Each row must
				// hold parseable latitude and longitude text, because there is no fallback here.
				HashMap<String, String> map = markersSparseArray.get(i);
				Location markerLocation = new Location("itemLocation");
				markerLocation.setLatitude(Float.valueOf(map
						.get("latitude")));
				markerLocation.setLongitude(Float.valueOf(map
						.get("longitude")));
				float distance = 0;
				if (currentLocation != null) {
					// distanceTo gives metres, so 2500 m becomes 2.5; without a current location
					// every distance stays 0.
					distance = currentLocation.distanceTo(markerLocation)
							/ (1000);
				}

				String recommendedString = map.get("recommended");
				boolean markerRecommended = false;
				// Only the exact text "1" marks a marker as recommended; an absent key or any
				// other value gives false.
				if (recommendedString != null) {
					markerRecommended = recommendedString
							.equals("1");
				}
				markersUnSortedArray[i] = new SearchResult(map, distance,
						markerRecommended);
			}
			// reverseOrder inverts SearchResult's own comparison, so the element that compares
			// greatest comes first.
			Arrays.sort(markersUnSortedArray, Collections.reverseOrder());
			Log.d("MapHelper",
					"markersUnSortedArray = " + markersUnSortedArray.length);
		}

		return markersUnSortedArray;
	}
}
