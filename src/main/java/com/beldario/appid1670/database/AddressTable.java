/*
 * Gives DbManager access to the addr_search table of the named database; getCreateTable returns
 * null, so no schema.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class AddressTable extends DbManager {

	public AddressTable(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        return null;
    }

    @Override
    public String getTableName() {
        return "addr_search";
    }

}
