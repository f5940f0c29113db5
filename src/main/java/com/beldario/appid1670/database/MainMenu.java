/*
 * Maps main_menu in the named database; onCreate runs its CREATE statement only when that database
 * is user_db.sqlite.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class MainMenu extends DbManager {

	public MainMenu(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        // Columns declared with no type get no affinity, so they keep values as given.
        return "CREATE TABLE main_menu (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url, title, type, url, buttons_order INTEGER, button_id INTEGER, updated BOOL)";
    }

    @Override
    public String getTableName() {
        return "main_menu";
    }

}
