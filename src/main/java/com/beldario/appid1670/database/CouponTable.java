/*
 * Defines the coupons table in user_db.sqlite, opened at schema version 4. A file stored at a
 * lower version goes through DbManager.onUpgrade, which drops any older coupons table. ALL_COLUMNS
 * lists all 17 columns of the CREATE statement in order, for passing to select.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class CouponTable extends DbManager {

    public final String [] ALL_COLUMNS = {
            "_id",
            "text",
            "server_id",
            "pic_url",
            "phone",
            "name",
            "latitude",
            "longitude",
            "map_id",
            "icon_url",
            "code",
            "site",
            "coupon_id",
            "is_favorite",
            "coupon_add_date",
            "type",
            "pic_url_crop"
    };



    public CouponTable (Context context) {
        super(context, "user_db.sqlite", 4);
    }

    @Override
    public String getCreateTable() {
        // The eight columns text through map_id are NOT NULL, so an insert that lacks any of them
        // fails and insert returns -1.
        return "CREATE TABLE coupons (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , text TEXT NOT NULL , server_id TEXT NOT NULL , pic_url TEXT NOT NULL, phone TEXT NOT NULL, name TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL, icon_url TEXT, code TEXT, site TEXT, coupon_id TEXT, is_favorite BOOL, coupon_add_date INTEGER, type TEXT, pic_url_crop TEXT)";
    }

    @Override
    public String getTableName() {
        return "coupons";
    }
}
