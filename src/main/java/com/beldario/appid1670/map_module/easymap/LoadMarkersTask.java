package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.MarkersVirtualTable;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

import java.util.HashMap;
import java.util.Locale;

/**
 * Searches markers for the query and appends the hits to results, which are not cleared here.
 */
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
        MarkersVirtualTable dbVirtualHelper = new MarkersVirtualTable(this.parent.activity, this.parent.activity.mainDbFileName);
        // When the virtual table exists, the device language picks the search: en, de, es, fr, pt
        // and it use one method, all other languages another. Otherwise the plain markers table is
        // searched.
        if (dbVirtualHelper.isTableExistsWithoutCreating()) {
            String language = Locale.getDefault().getLanguage();
            if (language.equals("en") || language.equals("de") || language.equals("es") || language.equals("fr") || language.equals("pt") || language.equals("it")) {
                suggestsMarkers = this.parent.searchMarkersSupportedLanguage(this.query, dbVirtualHelper);
            } else {
                suggestsMarkers = MapActivityBase.searchMarkersOtherLanguage(this.parent, this.query, dbVirtualHelper);
            }
        } else {
            MarkersTable dbHelper = new MarkersTable(this.parent.activity, this.parent.activity.mainDbFileName);
            suggestsMarkers = MapActivityBase.searchMarkers(this.parent, this.query, dbHelper);
            dbHelper.closeDatabase();
        }
        // The virtual helper is closed on both paths; the plain helper is closed only on its own
        // path.
        dbVirtualHelper.closeDatabase();
        return suggestsMarkers;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                double latitude;
                MapPoint mapPoint = new MapPoint();
                HashMap<String, String> item = (HashMap) result.get(i);
                mapPoint.setName((String) item.get("name"));
                try {
                    // Unparsable coordinate text becomes 0.0.
                    latitude = Double.parseDouble((String) item.get("latitude"));
                } catch (NumberFormatException e) {
                    latitude = 0.0d;
                }
                mapPoint.setLatitude(latitude);
                try {
                    // The latitude variable is reused here to hold the longitude.
                    latitude = Double.parseDouble((String) item.get("longitude"));
                } catch (NumberFormatException e2) {
                    latitude = 0.0d;
                }
                mapPoint.setLongitude(latitude);
                mapPoint.setServerId((String) item.get("server_id"));
                this.parent.results.add(mapPoint);
            }
        }
        // Called whether or not any marker was found.
        this.parent.onMarkersLoaded(this.query);
    }
}
