/*
 * Loads the most recent saved searches in the background and shows up to two of them as history
 * points in the parent's results. Rows come from the search table, newest first. When there is no
 * history, rows from the map list are used instead, with map_name copied into name so both sources
 * share one key. On the main thread, parent.results is cleared and refilled, and the parent is
 * notified with onSearchFinished(false).
 */
package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1670.database.EasySearchTable;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

import java.util.HashMap;

class LoadHistoryTask extends AsyncTask<Void, String, SparseArray<HashMap<String, String>>> {
    final MapActivityBase parent;

    LoadHistoryTask(MapActivityBase activity) {
        this.parent = activity;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        EasySearchTable dbSearchHelper = new EasySearchTable(parent.activity);
        // The table is created first so the select also works when nothing has been saved before.
        dbSearchHelper.createTableIfNotExists();
        // "_id DESC" puts the newest saved rows first, so the two kept below are the latest ones.
        SparseArray<HashMap<String, String>> history = dbSearchHelper.select(dbSearchHelper.ALL_COLUMNS, "_id DESC");
        dbSearchHelper.closeDatabase();
        if (history.size() == 0) {
            // no history yet: fall back to the maps of type 4 or 19
            MapList mapList = new MapList(parent.activity, parent.activity.mainDbFileName);
            // The map fallback applies only from Eclair MR1 on. Below that, an empty history stays
            // empty.
            if (parent.featureLevel >= Build.VERSION_CODES.ECLAIR_MR1) {
                history = mapList.select(new String[]{"map_id", "map_name"}, "type_id=? OR type_id=?", new String[]{"4", "19"});
                for (int i = 0; i < history.size(); i++) {
                    HashMap<String, String> item = history.get(i);
                    // Copying map_name into name lets onPostExecute read a single key for both
                    // history rows and map rows. The map is changed in place.
                    item.put("name", item.get("map_name"));
                    history.append(i, item);
                }
            }
            mapList.closeDatabase();
        }
        return history;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        // Clearing first makes the history replace any earlier results instead of adding to them.
        parent.results.clear();
        if (result != null && result.size() > 0) {
            // Caps the list at two rows: five rows show two, and one row shows one.
            int count = result.size() < 2 ? result.size() : 2;
            for (int i = 0; i < count; i++) {
                double latitude;
                double longitude;
                MapPoint mapPoint = new MapPoint();
                // Rows are read by key i, so this relies on keys 0 to size-1.
                HashMap<String, String> item = result.get(i);
                Log.d("EasyMapActivity", "item= " + item);
                mapPoint.setName(item.get("name"));
                String latitudeString = item.get("latitude");
                // Each field is set only when it is present, so map rows without coordinates or
                // server_id keep the MapPoint defaults. Text that isn't a number gives 0.0.
                if (latitudeString != null) {
                    latitude = 0.0;
                    try {
                        latitude = Double.parseDouble(latitudeString);
                    } catch (NumberFormatException e) {
                    }
                    mapPoint.setLatitude(latitude);
                }
                if (item.get("longitude") != null) {
                    longitude = 0.0;
                    try {
                        longitude = Double.parseDouble(item.get("longitude"));
                    } catch (NumberFormatException e) {
                    }
                    mapPoint.setLongitude(longitude);
                }
                if (item.get("server_id") != null) {
                    mapPoint.setServerId(item.get("server_id"));
                }
                if (item.get("map_id") != null) {
                    mapPoint.setMapId(item.get("map_id"));
                }
                if (item.get("address") != null) {
                    mapPoint.setAddress(item.get("address"));
                }
                // Marks the point as history. SaveMarkersTask stores this flag in is_history.
                mapPoint.setHistory(true);
                parent.results.add(mapPoint);
            }
        }
        parent.onSearchFinished(false);
    }
}
