/*
 * Swaps the shown route point with the next one in the helper's stackIds, saves the new order and
 * has the route activity recompute distances.
 */
package com.beldario.appid1670.map_module;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1670.map_module.route.RouteMapActivity;

class MoveDownClickListener implements View.OnClickListener {

	final InfoWindowHelper helper;
	final int order;
	final View view;
	final GoogleMap map;

	MoveDownClickListener(InfoWindowHelper helper, int order, View view, GoogleMap map) {
		this.helper = helper;
		this.order = order;
		this.view = view;
		this.map = map;
	}

	@Override
	public void onClick(View v) {
		// Checked against the current array length, so a tap on the last point, e.g. order 4 of
		// five, does nothing.
		if((order + 1) < helper.stackIds.length) {
			String temp = helper.stackIds[order + 1];
			helper.stackIds[order + 1] = helper.stackIds[order];
			helper.stackIds[order] = temp;
			helper.saveStackOrder(view, map);
			((RouteMapActivity) helper.activity).calculateDistances();
		}
	}
}
