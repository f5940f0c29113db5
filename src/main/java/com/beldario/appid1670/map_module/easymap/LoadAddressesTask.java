package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1670.database.AddressVirtualTable;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

import java.util.HashMap;

/**
 * Searches addresses, using the virtual table when it exists, and appends the hits to results
 * before finishing the search.
 */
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
        AddressVirtualTable dbVirtualHelper = new AddressVirtualTable(this.parent.activity, this.parent.activity.mainDbFileName);
        // Without the virtual table, the parent's own searchAddresses runs. The virtual helper is
        // closed on either path.
        if (dbVirtualHelper.isTableExistsWithoutCreating()) {
            suggestsAddresses = MapActivityBase.searchVirtualAddresses(this.parent, this.query, dbVirtualHelper);
        } else {
            suggestsAddresses = this.parent.searchAddresses(this.query);
        }
        dbVirtualHelper.closeDatabase();
        return suggestsAddresses;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                double latitude;
                MapPoint mapPoint = new MapPoint();
                HashMap<String, String> item = (HashMap) result.get(i);
                // A null or empty name falls back to msa_address. msa_address is also always
                // stored as the point's address.
                if (item.get("name") == null || ((String) item.get("name")).equals("")) {
                    mapPoint.setName((String) item.get("msa_address"));
                } else {
                    mapPoint.setName((String) item.get("name"));
                }
                try {
                    // Unparsable coordinate text gives 0.0.
                    latitude = Double.parseDouble((String) item.get("latitude"));
                } catch (NumberFormatException e) {
                    latitude = 0.0d;
                }
                mapPoint.setLatitude(latitude);
                try {
                    latitude = Double.parseDouble((String) item.get("longitude"));
                } catch (NumberFormatException e2) {
                    latitude = 0.0d;
                }
                mapPoint.setLongitude(latitude);
                mapPoint.setServerId((String) item.get("server_id"));
                mapPoint.setAddress((String) item.get("msa_address"));
                this.parent.results.add(mapPoint);
            }
        }
        // Called even when nothing was found.
        this.parent.onSearchFinished(false);
    }
}
