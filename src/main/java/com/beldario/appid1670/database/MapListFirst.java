/*
 * Gives DbManager access to map_list_first in the named database; getCreateTable returns an empty
 * string, so it defines no schema.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class MapListFirst extends DbManager {
    public MapListFirst(Context context, String DATABASE_NAME) {
        super(context, DATABASE_NAME);
    }

    @Override
    public String getCreateTable() {
        return "";
    }

    @Override
    public String getTableName() {
        return "map_list_first";
    }
}
