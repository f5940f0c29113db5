/*
 * Maps the author table in the named database, keyed by id with authorId, author, authorUrl and
 * license; onCreate creates it only for user_db.sqlite.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class MarkersLicense extends DbManager {

	public MarkersLicense(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        return "CREATE TABLE author (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , authorId, author, authorUrl, license)";
    }

    @Override
    public String getTableName() {
        return "author";
    }

}
