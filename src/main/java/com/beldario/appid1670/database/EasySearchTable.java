/*
 * Defines easy_search in user_db.sqlite at schema version 4. ALL_COLUMNS lists the CREATE
 * statement's eight columns in order, ending with is_history.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class EasySearchTable extends DbManager {

    public final String [] ALL_COLUMNS = {
            "_id",
            "name",
            "address",
            "server_id",
            "latitude",
            "longitude",
            "map_id",
            "is_history"
    };



    public EasySearchTable(Context context) {
        super(context, "user_db.sqlite", 4);
    }

    @Override
    public String getCreateTable() {
        // Every column except _id, is_history included, is NOT NULL, so insert returns -1 for any
        // row that lacks one.
        return "CREATE TABLE easy_search (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL, is_history BOOL NOT NULL)";
    }

    @Override
    public String getTableName() {
        return "easy_search";
    }
}
