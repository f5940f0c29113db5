/*
 * Swaps the shown route point with the previous one in stackIds, saves the order and has the route
 * activity recompute distances.
 */
package com.beldario.appid1670.map_module;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1670.map_module.route.RouteMapActivity;

class MoveUpClickListener implements View.OnClickListener {

	final InfoWindowHelper helper;
	final int order;
	final View view;
	final GoogleMap map;

	MoveUpClickListener(InfoWindowHelper helper, int order, View view, GoogleMap map) {
		this.helper = helper;
		this.order = order;
		this.view = view;
		this.map = map;
	}

	@Override
	public void onClick(View v) {
		// order was fixed when the window was filled; at 0 there is no previous point and the tap
		// is ignored.
		if (order > 0) {
			String temp = helper.stackIds[order - 1];
			helper.stackIds[order - 1] = helper.stackIds[order];
			helper.stackIds[order] = temp;
			helper.saveStackOrder(view, map);
			
			((RouteMapActivity) helper.activity).calculateDistances();
		}
	}
}
