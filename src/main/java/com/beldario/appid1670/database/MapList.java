/*
 * Maps map_list in the named database, keyed by id and holding map_id, map_name and map_icon;
 * onCreate creates it only for user_db.sqlite.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class MapList extends DbManager {

	public MapList(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        return "CREATE TABLE map_list (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , map_id INTEGER , map_name TEXT, map_icon TEXT)";
    }

    @Override
    public String getTableName() {
        return "map_list";
    }

}
