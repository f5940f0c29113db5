/*
 * Contact pages for the user's favorite points: loadData reads every UserTable row with favorite
 * equal to 1, using the basic column set, and closes the table before returning.
 */
package com.beldario.appid1670.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1670.database.UserTable;

import java.util.HashMap;

public class FavoriteContactPageActivity extends ContactPageActivity {

    @Override
    protected SparseArray<HashMap<String, String>> loadData() {
        UserTable table = new UserTable(this);
        // Ordering by id only fixes the row order before ContactPageActivity re-sorts the rows by
        // location.
        SparseArray<HashMap<String, String>> data = table.select(new String[]
         { 
        		"latitude", "longitude", "name", "icon_url", "server_id",
                "more_info_url", "favorite", "id", "map_id", "author",
                "gallery_author", "gallery", "user_point", "address",
                "description" }, "favorite=?", new String[]
         { "1" }, null, null, "id", null);
        table.closeDatabase();

        return data;
    }

    @Override
    public void setActionBarTitle() {

    }
}
