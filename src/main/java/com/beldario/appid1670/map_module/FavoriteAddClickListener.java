/*
 * Add-button handler in the favorites info window: it looks up the shown server id in the route
 * points table and either returns the point's coordinates to the caller and finishes, or shows a
 * notice that the point is already in a route.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RoutePointsTable;

import java.util.HashMap;

class FavoriteAddClickListener implements View.OnClickListener {

	final InfoWindowHelper helper;

	FavoriteAddClickListener(InfoWindowHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(View view) {

		// Runs before the lookup and whatever its result, so the trigger is saved even when the
		// point is refused.
		helper.activity.saveMapTriggerForRoute();
		

		RoutePointsTable routePointsTable = new RoutePointsTable(helper.activity);
		SparseArray<HashMap<String, String>> routePointList = routePointsTable
				.select(new String[] { "id" }, "server_id=?",
						new String[] { helper.itemData.get("server_id") });
		// The table is closed right after the query; only the returned SparseArray is used
		// afterwards.
		routePointsTable.closeDatabase();

		// An empty result means no route point uses this server id yet; any matching row, in any
		// route, leads to the notice instead.
		if (routePointList.size() == 0) {
			// Точка ещё не в маршруте - возвращаем её координаты
			Intent i = new Intent();

			i.putExtra("latitude", Float.valueOf(helper.itemData.get("latitude")));
			i.putExtra("longitude", Float.valueOf(helper.itemData.get("longitude")));
			i.putExtra("search_server_id", helper.itemData.get("server_id"));

			helper.activity.setResult(Activity.RESULT_OK, i);
			helper.activity.finish();

		} else {
			
			AlertDialog.Builder alert = new AlertDialog.Builder(helper.activity);
			alert.setMessage(helper.activity
					.getString(R.string.point_already_added_to_route));
			alert.setPositiveButton(helper.activity
					.getString(R.string.default_ok),
					new EmptyDialogClickListener(this));

			alert.show();

		}

	}

}
