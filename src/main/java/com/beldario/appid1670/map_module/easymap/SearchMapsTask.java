/*
 * Looks up maps whose name contains the query, in the background. Each found map_id and map_name
 * is added to the parent's results as a MapPoint, and then onMapsLoaded is called with the query.
 * When the map table doesn't exist, an empty array is returned.
 */
package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

import java.util.HashMap;

class SearchMapsTask extends AsyncTask<Void, String, SparseArray<HashMap<String, String>>> {
    final MapActivityBase parent;
    final String query;

    SearchMapsTask(MapActivityBase activity, String query) {
        this.parent = activity;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        // Capitalises the first letter so that capitalised names also match. "berlin" gives the
        // patterns "%Berlin%" and "%berlin%". An empty query gives "%%" twice, which matches any
        // non-null map name.
        String queryUpper = !query.equals("") ? query.substring(0, 1).toUpperCase() + query.substring(1) : "";
        SparseArray<HashMap<String, String>> suggestsMaps = new SparseArray<HashMap<String, String>>();
        MapList mapList = new MapList(parent.activity, parent.activity.mainDbFileName);
        if (mapList.isTableExists()) {
            suggestsMaps = mapList.select(new String[]{"map_name", "map_id"}, "map_name LIKE ? OR map_name LIKE ?", new String[]{"%" + queryUpper + "%", "%" + query + "%"}, null, null, null, "2");
        }
        mapList.closeDatabase();
        return suggestsMaps;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                MapPoint mapPoint = new MapPoint();
                HashMap<String, String> item = result.get(i);
                mapPoint.setMapId(item.get("map_id"));
                mapPoint.setName(item.get("map_name"));
                parent.results.add(mapPoint);
            }
        }
        parent.onMapsLoaded(query);
    }
}
