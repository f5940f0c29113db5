/*
 * Copies a place into a route as a new point placed after the route's existing points. importPoint
 * first reads the sqlite version from the version table. Only when it is above 1 does it look the
 * place up by server_id in the markers table, falling back to the user table at version 1 or
 * later. The copy is inserted into the route points table with map_id, route_id and the next
 * my_order from nextOrder. Each table is opened and closed around its own query.
 */
package com.beldario.appid1670.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1670.database.DbManager;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.database.VersionTable;
import com.beldario.appid1670.helper.Settings;

import java.util.HashMap;

public class RoutePointSaveHelper {
	final String logTag = "RoutePointSaveHelper";
	Context context;
	
	public RoutePointSaveHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns one more than the highest stored order, or 0 for a route with no points. For
	 * example, orders 0, 1 and 4 give 5.
	 */
	private int nextOrder(String map_id) {
		int next_order = 0;
		RoutePointsTable routePointsTable = new RoutePointsTable(context);
		SparseArray<HashMap<String, String>> points = routePointsTable.select(new String[] { "my_order" }, "map_id=?", new String[] { map_id });
		routePointsTable.closeDatabase();
		if (points.size() != 0) {
			int max_order = 0;
			for (int i = 0; i < points.size(); i++) {
				HashMap<String, String> point = points.get(i);
				int order = 0;
				try {
					order = Integer.parseInt(point.get("my_order"));
				} catch (Exception e) {
				}
				// An unparsable order counts as 0, so it never raises the maximum.
				if (order > max_order) {
					max_order = order;
				}
			}
			next_order = max_order + 1;
		}
		return next_order;
	}
	
	public void importPoint(String search_server_id, String map_id) {
		Log.d(logTag, "search_server_id= " + search_server_id);
		
		String db_filename = new Settings().getDbFileName(context);
		int sqliteVersion = 0;
		VersionTable versionTable = new VersionTable(context, db_filename);
		SparseArray<HashMap<String, String>> versions = null;
		
		// The assignment inside the condition runs only if the table exists. A missing table or no
		// rows leaves the version at 0, which skips the import.
		if (versionTable.isTableExists() && (versions = versionTable.select(new String[] { "sqlite" })) != null && versions.size() != 0) {
			sqliteVersion = Integer.valueOf(versions.get(0).get("sqlite"));
		}
		versionTable.closeDatabase();
		
		if (sqliteVersion > 1) {
			// The column list has no id, so the copied values carry no id from the markers table.
			String columns[] = {
		    		"latitude",
		    		"longitude",
		    		"name",
		    		"icon_url",
		    		"server_id",
		    		"more_info_url",
		    		"favorite",
		    		"map_id",
		    		"author",
		    		"gallery_author",
		    		"gallery",
		    		"user_point",
		    		"address",
		    		"description",
		    		"tel_ext",
		    		"website",
		    		"email",
		    		"opening_hours",
		    		"descriptionAuthor",
		    		"descriptionUrl",
		    		"ratingPlus",
		    		"ratingMinus",
		    };
			
			MarkersTable markersTable = new MarkersTable(context, db_filename);
			SparseArray<HashMap<String, String>> points = markersTable.select(columns, "server_id=?", new String[] {search_server_id });
			markersTable.closeDatabase();
			// Only the first matching marker is copied.
			if (points != null && points.size() > 0) {
				ContentValues values = DbManager.toContentValues(points.get(0));
				values.put("map_id", map_id);
				// This reads the map_id that was just put, so route_id always equals the given
				// map_id.
				values.put("route_id", values.getAsString("map_id"));
				// nextOrder opens its own connection to the points table before the insert.
				values.put("my_order", nextOrder(map_id));
				
				RoutePointsTable routePointsTable = new RoutePointsTable(context);
				routePointsTable.insert(values);
				routePointsTable.closeDatabase();
			} else {
				UserTable userTable = new UserTable(context);
				if (userTable.getVersion() >= 1) {
					SparseArray<HashMap<String, String>> userItems = userTable.select(UserTable.allUserColumns, "server_id=?", new String[] { search_server_id });
					if (userItems != null && userItems.size() > 0) {
						ContentValues values = DbManager.toContentValues(userItems.get(0));
						// Removes the user table's id so it is not copied into the route point.
						values.remove("id");
						values.put("map_id", map_id);
						values.put("route_id", values.getAsString("map_id"));
						values.put("my_order", nextOrder(map_id));
						
						RoutePointsTable routePointsTable = new RoutePointsTable(context);
						routePointsTable.insert(values);
						routePointsTable.closeDatabase();
					}
				}
				// The user table is closed whether or not its version allowed the lookup.
				userTable.closeDatabase();
			}
		}
	}
}
