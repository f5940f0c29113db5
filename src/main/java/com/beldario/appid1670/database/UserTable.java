/*
 * Defines markers in user_db.sqlite at schema version 4, with 26 columns: the 20 of MarkersTable
 * plus tel_ext, website, email, opening_hours, descriptionUrl and descriptionAuthor.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class UserTable extends DbManager{

    /**
     * Lists all 26 columns in the CREATE statement's order; RoutePointsTable repeats this list as
     * its first 26 entries.
     */
    public static final String[] allUserColumns = {
        "id",
        "icon_url",
        "name",
        "latitude",
        "longitude",
        "more_info_url",
        "description",
        "favorite",
        "map_name",
        "map_id",
        "recommended",
        "user_point",
        "server_id",
        "country",
        "city",
        "address",
        "gallery",
        "gallery_author",
        "author",
        "updated",
        "tel_ext",
        "website",
        "email",
        "opening_hours",
        "descriptionUrl",
        "descriptionAuthor"
    };
	
	public UserTable(Context context) {
		super(context, "user_db.sqlite", 4);
	}
	
	@Override
    public String getCreateTable() {
        // Uses the same table name as MarkersTable; which schema applies depends on which database
        // file is opened.
        return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL, tel_ext TEXT, website, email, opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER)";
    }

    @Override
    public String getTableName() {
        return "markers";
    }

}
