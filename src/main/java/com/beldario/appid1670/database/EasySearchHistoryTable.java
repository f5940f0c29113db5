/*
 * Defines easy_search_history in user_db.sqlite at schema version 4. ALL_COLUMNS matches the
 * CREATE statement's seven columns in order.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class EasySearchHistoryTable extends DbManager {

    public final String [] ALL_COLUMNS = {
            "_id",
            "name",
            "address",
            "server_id",
            "latitude",
            "longitude",
            "map_id"
    };



    public EasySearchHistoryTable(Context context) {
        super(context, "user_db.sqlite", 4);
    }

    @Override
    public String getCreateTable() {
        // Every column except _id is NOT NULL, so a row missing any of them fails to insert and
        // insert returns -1.
        return "CREATE TABLE easy_search_history (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL)";
    }

    @Override
    public String getTableName() {
        return "easy_search_history";
    }

}
