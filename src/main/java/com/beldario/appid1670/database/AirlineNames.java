/*
 * Gives DbManager access to the airport_name table of the named database; getCreateTable returns
 * null, so no schema.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class AirlineNames extends DbManager {

	public AirlineNames(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        return null;
    }

    @Override
    public String getTableName() {
        return "airport_name";
    }

}
