package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1670.database.EasySearchTable;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

import java.util.HashMap;

/**
 * Loads saved search history into the parent's results, replacing what was there. At most two
 * entries are kept.
 */
class LoadHistoryTask extends AsyncTask<Void, String, SparseArray<HashMap<String, String>>> {
    final MapActivityBase parent;

    LoadHistoryTask(MapActivityBase activity) {
        this.parent = activity;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        EasySearchTable dbSearchHelper = new EasySearchTable(this.parent.activity);
        dbSearchHelper.createTableIfNotExists();
        // Ordering by descending _id puts the most recently inserted rows first.
        SparseArray<HashMap<String, String>> history = dbSearchHelper.select(dbSearchHelper.ALL_COLUMNS, "_id DESC");
        dbSearchHelper.closeDatabase();
        if (history.size() == 0) {
            // no history yet: fall back to the maps of type 4 or 19
            MapList mapList = new MapList(this.parent.activity, this.parent.activity.mainDbFileName);
            // The map fallback applies only when featureLevel is at least 7. Below that, an empty
            // history stays empty.
            if (this.parent.featureLevel >= 7) {
                history = mapList.select(new String[]{"map_id", "map_name"}, "type_id=? OR type_id=?", new String[]{"4", "19"});
                for (int i = 0; i < history.size(); i++) {
                    HashMap<String, String> item = (HashMap) history.get(i);
                    // Map rows carry map_name, so it is copied into name, the key onPostExecute
                    // reads.
                    item.put("name", (String) item.get("map_name"));
                    history.append(i, item);
                }
            }
            mapList.closeDatabase();
        }
        return history;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        this.parent.results.clear();
        if (result != null && result.size() > 0) {
            // Caps the entries at two. Five rows give count 2, and one row gives count 1.
            int count = result.size() < 2 ? result.size() : 2;
            for (int i = 0; i < count; i++) {
                double latitude;
                MapPoint mapPoint = new MapPoint();
                HashMap<String, String> item = (HashMap) result.get(i);
                Log.d("EasyMapActivity", new StringBuilder().append("item= ").append(item).toString());
                mapPoint.setName((String) item.get("name"));
                String latitudeString = (String) item.get("latitude");
                // A missing coordinate leaves the point unset. Unparsable text becomes 0.0.
                if (latitudeString != null) {
                    latitude = 0.0d;
                    try {
                        latitude = Double.parseDouble(latitudeString);
                    } catch (NumberFormatException e) {
                    }
                    mapPoint.setLatitude(latitude);
                }
                if (((String) item.get("longitude")) != null) {
                    latitude = 0.0d;
                    try {
                        latitude = Double.parseDouble((String) item.get("longitude"));
                    } catch (NumberFormatException e2) {
                    }
                    mapPoint.setLongitude(latitude);
                }
                if (item.get("server_id") != null) {
                    mapPoint.setServerId((String) item.get("server_id"));
                }
                if (item.get("map_id") != null) {
                    mapPoint.setMapId((String) item.get("map_id"));
                }
                if (item.get("address") != null) {
                    mapPoint.setAddress((String) item.get("address"));
                }
                // Every point is flagged as history; SaveMarkersTask stores this flag in
                // is_history.
                mapPoint.setHistory(true);
                this.parent.results.add(mapPoint);
            }
        }
        // Called even when nothing was loaded, leaving results empty.
        this.parent.onSearchFinished(false);
    }
}
