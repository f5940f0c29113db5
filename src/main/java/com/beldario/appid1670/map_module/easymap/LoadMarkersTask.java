/*
 * Searches markers for a query in the background and appends each match as a MapPoint to the
 * parent's results, then calls onMarkersLoaded with the same query. When the virtual marker table
 * exists, the device language picks one of two search routines. Otherwise the plain markers table
 * is searched. Every table helper opened here is closed before the rows are returned.
 */
package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.MarkersVirtualTable;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

import java.util.HashMap;
import java.util.Locale;

class LoadMarkersTask extends AsyncTask<Void, String, SparseArray<HashMap<String, String>>> {
    final MapActivityBase parent;
    final String query;

    LoadMarkersTask(MapActivityBase activity, String query) {
        this.parent = activity;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        SparseArray<HashMap<String, String>> suggestsMarkers;
        MarkersVirtualTable dbVirtualHelper = new MarkersVirtualTable(parent.activity, parent.activity.mainDbFileName);
        if (dbVirtualHelper.isTableExistsWithoutCreating()) {
            // getLanguage gives a lowercase code such as "en". The six listed codes use
            // searchMarkersSupportedLanguage, and any other code, for example "ru", uses
            // searchMarkersOtherLanguage.
            String language = Locale.getDefault().getLanguage();
            if (language.equals("en") || language.equals("de") || language.equals("es") || language.equals("fr") || language.equals("pt") || language.equals("it")) {
                suggestsMarkers = parent.searchMarkersSupportedLanguage(query, dbVirtualHelper);
            } else {
                suggestsMarkers = MapActivityBase.searchMarkersOtherLanguage(parent, query, dbVirtualHelper);
            }
        } else {
            // Without the virtual table, the plain table gets its own helper, which is closed
            // right after the search.
            MarkersTable dbHelper = new MarkersTable(parent.activity, parent.activity.mainDbFileName);
            suggestsMarkers = MapActivityBase.searchMarkers(parent, query, dbHelper);
            dbHelper.closeDatabase();
        }
        // The virtual helper is closed on both branches because it was opened before the check.
        dbVirtualHelper.closeDatabase();
        return suggestsMarkers;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                double latitude;
                double longitude;
                MapPoint mapPoint = new MapPoint();
                HashMap<String, String> item = result.get(i);
                mapPoint.setName(item.get("name"));
                try {
                    // Coordinate text that isn't a number becomes 0.0.
                    latitude = Double.parseDouble(item.get("latitude"));
                } catch (NumberFormatException e) {
                    latitude = 0.0;
                }
                mapPoint.setLatitude(latitude);
                try {
                    longitude = Double.parseDouble(item.get("longitude"));
                } catch (NumberFormatException e) {
                    longitude = 0.0;
                }
                mapPoint.setLongitude(longitude);
                mapPoint.setServerId(item.get("server_id"));
                parent.results.add(mapPoint);
            }
        }
        // Unlike the address and history tasks, this one finishes with onMarkersLoaded and passes
        // the query the results belong to.
        parent.onMarkersLoaded(query);
    }
}
