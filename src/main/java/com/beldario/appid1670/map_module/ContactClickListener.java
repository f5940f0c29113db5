/*
 * Opens the route contact screen for the point the info window currently shows, passing its id as
 * an Integer and its map_id as a string.
 */
package com.beldario.appid1670.map_module;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1670.map_module.contact_page.RouteContactActivity;

// Открыть экран контакта из маршрута

class ContactClickListener implements View.OnClickListener {

	final InfoWindowHelper helper;

	ContactClickListener(InfoWindowHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(View v) {
		// itemData is read at tap time, so this opens whatever point the helper showed last; a
		// missing or non-numeric "id" makes Integer.valueOf throw.
		Intent i = new Intent(helper.activity, RouteContactActivity.class);
		i.putExtra("id", Integer.valueOf(helper.itemData.get("id")));
		i.putExtra("map_id", helper.itemData.get("map_id"));
		helper.activity.startActivity(i);
	}
	
}
