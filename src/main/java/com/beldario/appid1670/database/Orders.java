/*
 * Maps the orders table in the named database; onCreate creates it only for user_db.sqlite.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class Orders extends DbManager {

	public Orders(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME);
	}
	
	@Override
    public String getCreateTable() {
        // product_id and icon_url are NOT NULL; amount and sent are typed, the rest have no type.
        return "CREATE TABLE orders (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , product_id INTEGER NOT NULL , icon_url  NOT NULL , amount INTEGER, product_name , price , sent BOOL)";
    }

    @Override
    public String getTableName() {
        return "orders";
    }

}
