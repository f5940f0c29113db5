/*
 * Loads contact page rows for a whole map, one user point or one server point. It first reads the
 * sqlite schema version from VersionTable in the main database and uses the extended columns only
 * when that version is above 1. A non-empty mapId selects all markers of that map. Otherwise a
 * pointId other than -1 selects one UserTable row, and -1 selects markers by server_id.
 */
package com.beldario.appid1670.map_module.contact_page;

import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.database.VersionTable;

import java.util.HashMap;

public class NormalContactPageActivity extends ContactPageActivity {
    final String logTag = "NormalContactPageAct";

    @Override
    protected SparseArray<HashMap<String, String>> loadData() {
        Log.d(logTag, "map_id= " + mapId);
        MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
        UserTable userTable = new UserTable(this);

        VersionTable versionTable = new VersionTable(this, mainDbFileName);
        if (versionTable.isTableExists()) {
            SparseArray<HashMap<String, String>> versions = versionTable
                    .select(new String[] { "sqlite" });

            if (versions != null && versions.size() != 0) {
                // Only the first version row counts; Integer.valueOf throws on a non-numeric
                // value.
                sqliteVersion = Integer.valueOf(versions.get(0).get("sqlite"));
            }

        }

        versionTable.closeDatabase();

        String[] columns = null;

        String[] extColumns = { "latitude", "longitude", "name", "icon_url",
                "server_id", "more_info_url", "favorite", "id", "map_id",
                "author", "gallery_author", "gallery", "user_point", "address",
                "description", "tel_ext", "website", "email", "opening_hours",
                "descriptionAuthor", "descriptionUrl", "ratingPlus",
                "ratingMinus" };

        String[] basicColumns = { "latitude", "longitude", "name", "icon_url",
                "server_id", "more_info_url", "favorite", "id", "map_id",
                "author", "gallery_author", "gallery", "user_point", "address",
                "description" };

        // Example: sqlite version 2 selects the 23 extended columns, while version 1 or a missing
        // version table selects the 15 basic ones.
        if (sqliteVersion > 1) {
            columns = extColumns;
        } else {
            columns = basicColumns;
        }

        SparseArray<HashMap<String, String>> data = null;

        if (mapId != null && !mapId.equals("")) {
            data = markersTable.select(columns, "map_id=?",
                    new String[] { mapId }, null, null, "id", null);
        } else {
            if (pointId != -1) {
                // The user-point and server_id lookups always use the basic columns, whatever the
                // schema version.
                data = userTable.select(basicColumns, "id=?",
                        new String[] { String.valueOf(pointId) }, null, null,
                        "id", null);
            } else {
                Log.d(logTag, "server id = " + serverId);
                data = markersTable.select(basicColumns, "server_id=?",
                        new String[] { serverId }, null, null, "id", null);
            }

        }

        // Both tables are closed after the query, whichever branch ran.
        markersTable.closeDatabase();
        userTable.closeDatabase();
        Log.d(logTag, "data.size= " + data.size());
        return data;
    }

    @Override
    public void setActionBarTitle() {

    }
}
