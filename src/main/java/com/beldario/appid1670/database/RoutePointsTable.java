/*
 * Defines route_points in user_db.sqlite at schema version 4. Its 31 columns are the 26 columns of
 * UserTable's markers schema plus ratingPlus, ratingMinus, route_id, my_order and distance.
 */
package com.beldario.appid1670.database;

import android.content.Context;

public class RoutePointsTable extends DbManager{

    /**
     * Lists all 31 columns in the CREATE statement's order, so it can be passed to select to read
     * whole rows.
     */
    public static final String[] allRoutePointColumns = {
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
        "descriptionAuthor",
        "ratingPlus",
        "ratingMinus",
        "route_id",
        "my_order",
        "distance"
    };
	
	public RoutePointsTable(Context context) {
		super(context, "user_db.sqlite", 4);
	}
	
	@Override
    public String getCreateTable() {
        // Only name, latitude and longitude are NOT NULL, so insert returns -1 for a point that
        // lacks any of them. route_id and my_order are plain integers here, with no constraint
        // tying them to the route table.
        return "CREATE TABLE route_points (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL, tel_ext TEXT, website, email, opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER, ratingPlus INTEGER,ratingMinus INTEGER, route_id INTEGER, my_order INTEGER, distance TEXT)";
    }

    @Override
    public String getTableName() {
        return "route_points";
    }

}
