/*
 * Gives DbManager access to addr_search_virtual in the named database; getCreateTable returns
 * null, so it defines no schema.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class AddressVirtualTable extends DbManager {

	public AddressVirtualTable(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        return null;
    }

    @Override
    public String getTableName() {
        return "addr_search_virtual";
    }

}
