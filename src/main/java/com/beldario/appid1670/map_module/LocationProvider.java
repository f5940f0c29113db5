package com.beldario.appid1670.map_module;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows the device's location through every enabled provider while resumed. getLocation gives
 * the newest fix, or the newest last known location before the first fix; null when there is none.
 */
public class LocationProvider implements LocationListener {

	private final LocationManager manager;
	private final String tag;
	private Location location;

	public LocationProvider(Context context, String tag) {
		this.tag = tag;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		resume();
	}

	public Location getLocation() {
		if (location == null) {
			for (String provider : manager.getProviders(true)) {
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (location == null || known.getTime() > location.getTime())) {
					location = known;
				}
			}
		}
		return location;
	}

	public void resume() {
		for (String provider : manager.getProviders(true)) {
			manager.requestLocationUpdates(provider, 10000, 10, this);
		}
	}

	public void pause() {
		manager.removeUpdates(this);
	}

	public void stop() {
		pause();
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("LocationProvider", tag + " location " + location);
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
