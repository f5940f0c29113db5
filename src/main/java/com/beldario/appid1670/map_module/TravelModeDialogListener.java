/*
 * Handles the travel-mode choice: index 0 routes on foot, any other index by car, and the dialog
 * kept by the routing listener is then dismissed.
 */
package com.beldario.appid1670.map_module;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Способ перемещения при вызове офлайн маршрута
 */
class TravelModeDialogListener implements DialogInterface.OnClickListener {

	final RoutingClickListener helper;

	TravelModeDialogListener(RoutingClickListener helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		Log.d("InfoWindowHelper", "i= " + i);

		// Indexes follow the items array built in RoutingClickListener, where foot comes first and
		// car second.
		if (i == 0) { // Пеший способ
			helper.helper.routeFromMyLocation(helper.manager, "foot");
			helper.travelDialog.dismiss();
		} else { // Автомобильный способ
			helper.helper.routeFromMyLocation(helper.manager, "car");
			helper.travelDialog.dismiss();
		}
	}
}
