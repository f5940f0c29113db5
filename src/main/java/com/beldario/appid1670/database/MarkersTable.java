/*
 * Maps the markers table of the named database, with 20 columns from id through updated. UserTable
 * also uses the name markers, with six more columns, in user_db.sqlite.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class MarkersTable extends DbManager {

	public MarkersTable(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        // Only name, latitude and longitude are NOT NULL; untyped columns like icon_url keep
        // values as given.
        return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL)";
    }

    @Override
    public String getTableName() {
        return "markers";
    }

}
