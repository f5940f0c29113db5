/*
 * Holds a latitude and longitude fixed at construction, plus an altitude that is the only
 * changeable field and stays 0.0 until setAltitude is called.
 */
package com.beldario.appid1670.helper;

/**
 * A map position; the altitude carries the zoom level to show it at.
 */
public class GeoPoint {
	private final double latitude;
	private final double longitude;
	private double altitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
}
