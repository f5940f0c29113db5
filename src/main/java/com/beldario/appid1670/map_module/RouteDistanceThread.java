package com.beldario.appid1670.map_module;

import android.util.Log;

// Обработчик построения маршрута
class RouteDistanceThread extends Thread {

	final InfoWindowHelper helper;

	int attempts = 0; // Кол-во попыток связи карты с локацией

	RouteDistanceThread(InfoWindowHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		// Polls once a second, up to six times. It then routes from the stored position whether or
		// not the map became ready.
		while ((helper.activity.offlineMapFragment.isMapReady() == false)
				&& (attempts < 6)) {

			attempts++;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			Log.d("InfoWindowHelper", "x= " + attempts);

		}

		helper.activity.offlineMapFragment.moveToCenter(helper.myLatitude,
				helper.myLongitude, Double.valueOf(helper.itemData.get("latitude")),
				Double.valueOf(helper.itemData.get("longitude")));
	}

}
