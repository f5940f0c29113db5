/*
 * Defines the route table in user_db.sqlite at schema version 4, with its own upgrade step.
 */
package com.beldario.appid1670.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RouteTable extends DbManager {

	public RouteTable(Context context) {
		super(context, "user_db.sqlite", 4);
	}
	
	@Override
    public String getCreateTable() {
        return "CREATE TABLE route (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , type TEXT NOT NULL, app_id INTEGER NOT NULL)";
    }

    @Override
    public String getTableName() {
        return "route";
    }
    
    /**
     * Replaces DbManager.onUpgrade, so when RouteTable is the class that opens an older file,
     * coupons is not dropped. Example: a file stored at version 1 opened at version 4 gives 4 > 1,
     * so app_id is added and existing rows get 0.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);
    	
    	if(newVersion > oldVersion) {
    		db.execSQL("ALTER TABLE route ADD COLUMN app_id INTEGER DEFAULT 0");
    	}
    }

}
