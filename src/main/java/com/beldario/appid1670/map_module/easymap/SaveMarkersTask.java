/*
 * Writes every point in the parent's results to the search table in one transaction off the main
 * thread, then continues on the main thread. Null text fields are stored as "" and zero
 * coordinates as 0, so every column of each row is set. notifyActivity chooses whether the
 * activity's onSearchResultsSaved or the parent's continueAfterSave runs afterwards.
 */
package com.beldario.appid1670.map_module.easymap;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1670.database.EasySearchTable;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

class SaveMarkersTask extends AsyncTask<Void, String, Void> {
    final MapActivityBase parent;
    final boolean notifyActivity;

    SaveMarkersTask(MapActivityBase activity, boolean notifyActivity) {
        this.parent = activity;
        this.notifyActivity = notifyActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        EasySearchTable dbSearchHelper = new EasySearchTable(parent.activity);
        // The table is created first so the inserts also work when nothing has been saved before.
        dbSearchHelper.createTableIfNotExists();
        try {
            // A single transaction covers all inserts. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
            dbSearchHelper.beginTransaction();
            // parent.results is read on the background thread, so it should not change until
            // onPostExecute runs.
            for (MapPoint mapPoint : parent.results) {
                ContentValues values = new ContentValues();
                if (mapPoint.getName() != null) {
                    values.put("name", mapPoint.getName());
                } else {
                    values.put("name", "");
                }
                if (mapPoint.getAddress() != null) {
                    values.put("address", mapPoint.getAddress());
                } else {
                    values.put("address", "");
                }
                if (mapPoint.getServerId() != null) {
                    Log.d("EasyMapActivity", "");
                    values.put("server_id", mapPoint.getServerId());
                } else {
                    values.put("server_id", "");
                }
                if (mapPoint.getLatitude() != 0.0) {
                    values.put("latitude", mapPoint.getLatitude());
                } else {
                    values.put("latitude", 0);
                }
                if (mapPoint.getLongitude() != 0.0) {
                    values.put("longitude", mapPoint.getLongitude());
                } else {
                    values.put("longitude", 0);
                }
                if (mapPoint.getMapId() != null) {
                    values.put("map_id", mapPoint.getMapId());
                } else {
                    values.put("map_id", "");
                }
                // Stores the history flag set by LoadHistoryTask, which keeps saved history rows
                // distinguishable from other results.
                values.put("is_history", mapPoint.isHistory());
                dbSearchHelper.insert(values);
                values.clear();
            }
            dbSearchHelper.setTransactionSuccessful();
        } finally {
            // The check keeps endTransaction from running when no transaction is open.
            if (dbSearchHelper.inTransaction()) {
                dbSearchHelper.endTransaction();
            }
        }
        dbSearchHelper.closeDatabase();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (notifyActivity) {
            parent.activity.onSearchResultsSaved();
        } else {
            parent.continueAfterSave();
        }
    }
}
