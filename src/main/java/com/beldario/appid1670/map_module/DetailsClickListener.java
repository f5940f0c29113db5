/*
 * Handles taps on the info window body: on the favorites map it returns the point's coordinates
 * and server id to the calling activity and closes; elsewhere it passes an event to the helper's
 * tracker and opens the contact page.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldario.appid1670.map_module.route.FavoriteRouteMapActivity;
import com.google.b.a.a.ak;

/**
 * Подробнее.. В Инфовиндоу
 */
class DetailsClickListener implements View.OnClickListener {

	final InfoWindowHelper helper;

	DetailsClickListener(InfoWindowHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(View view) {
		
		// Если это избранные (возврат координат на главную по клику)
		if (helper.activity instanceof FavoriteRouteMapActivity) {
		
			Intent intent = new Intent();
		
			// Coordinates go out as Float extras parsed from strings, so the caller must read them
			// as floats; a missing or non-numeric value throws here.
			intent.putExtra("latitude", Float.valueOf(helper.itemData.get("latitude")));
			intent.putExtra("longitude", Float.valueOf(helper.itemData.get("longitude")));
			intent.putExtra("search_server_id", helper.itemData.get("server_id"));
		
			helper.activity.setResult(Activity.RESULT_OK, intent);
			helper.activity.finish();
		} else {		
		
			helper.tracker.a(
					ak.a("map", "info window", "open details press", null)
					.a());
			
			helper.activity.openContactPage(helper.itemData);
		}
	}
	
}
