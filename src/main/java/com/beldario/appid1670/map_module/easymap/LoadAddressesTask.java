/*
 * Searches stored addresses for a query off the main thread and turns each row into a MapPoint
 * added to the parent's results. The search uses the virtual address table when it already exists
 * and parent.searchAddresses otherwise, and the helper is closed in either case. After the points
 * are added, the parent is told the search finished.
 */
package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1670.database.AddressVirtualTable;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

import java.util.HashMap;

class LoadAddressesTask extends AsyncTask<Void, String, SparseArray<HashMap<String, String>>> {
    final MapActivityBase parent;
    final String query;

    LoadAddressesTask(MapActivityBase activity, String query) {
        this.parent = activity;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        SparseArray<HashMap<String, String>> suggestsAddresses;
        AddressVirtualTable dbVirtualHelper = new AddressVirtualTable(parent.activity, parent.activity.mainDbFileName);
        // Checks for the table without creating it, so a missing virtual table leads to the plain
        // search instead of an empty one.
        if (dbVirtualHelper.isTableExistsWithoutCreating()) {
            suggestsAddresses = MapActivityBase.searchVirtualAddresses(parent, query, dbVirtualHelper);
        } else {
            suggestsAddresses = parent.searchAddresses(query);
        }
        dbVirtualHelper.closeDatabase();
        return suggestsAddresses;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                double latitude;
                double longitude;
                MapPoint mapPoint = new MapPoint();
                // Rows are read by key i, so this relies on the search returning keys 0 to size-1.
                HashMap<String, String> item = result.get(i);
                // A missing or empty name falls back to msa_address. A row with name "" and
                // msa_address "Main St 5" is shown as "Main St 5".
                if (item.get("name") == null || item.get("name").equals("")) {
                    mapPoint.setName(item.get("msa_address"));
                } else {
                    mapPoint.setName(item.get("name"));
                }
                try {
                    // Coordinate text that isn't a number, such as "abc", becomes 0.0.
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
                mapPoint.setAddress(item.get("msa_address"));
                // Points are appended to whatever parent.results already holds, because this task
                // does not clear it.
                parent.results.add(mapPoint);
            }
        }
        parent.onSearchFinished(false);
    }
}
