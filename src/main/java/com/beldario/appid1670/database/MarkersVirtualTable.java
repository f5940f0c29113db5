/*
 * Maps markers_virtual, an FTS4 full-text table over marker names and coordinates. The table is
 * filled from the markers table of the same database.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class MarkersVirtualTable extends DbManager {

	public MarkersVirtualTable(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        // IF NOT EXISTS lets createTable run again without failing on an existing table.
        return "CREATE VIRTUAL TABLE IF NOT EXISTS markers_virtual USING fts4 (name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, server_id INTEGER, tokenize=unicode61)";
    }

    @Override
    public String getTableName() {
        return "markers_virtual";
    }
    
    public void insertDataToVirtualTable() {
    	// Appends every markers row, so calling it twice without clearing the table stores each
    	// marker twice.
    	db.execSQL("INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers");
    }

}
