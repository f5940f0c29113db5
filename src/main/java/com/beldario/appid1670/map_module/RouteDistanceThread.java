package com.beldario.appid1670.map_module;

import android.util.Log;

// Обработчик построения маршрута
public class RouteDistanceThread extends Thread {

	final BaseMapActivity activity;
	final double fromLatitude, fromLongitude, toLatitude, toLongitude;

	int attempts = 0; // Кол-во попыток связи карты с локацией

	public RouteDistanceThread(BaseMapActivity activity, double fromLatitude, double fromLongitude,
			double toLatitude, double toLongitude) {
		this.activity = activity;
		this.fromLatitude = fromLatitude;
		this.fromLongitude = fromLongitude;
		this.toLatitude = toLatitude;
		this.toLongitude = toLongitude;
	}

	@Override
	public void run() {
		// Polls once a second, up to six times. It then routes between the given points whether or
		// not the map became ready.
		while (!activity.offlineMapFragment.isMapReady()
				&& (attempts < 6)) {

			attempts++;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			Log.d("InfoWindowHelper", "x= " + attempts);

		}

		activity.offlineMapFragment.moveToCenter(fromLatitude, fromLongitude, toLatitude, toLongitude);
	}

}
