/*
 * Plain holder for a map point's latitude, longitude and title, set and read through accessors
 * with no checks. The coordinates stay 0 and the title null until they are set.
 */
package com.beldario.appid1670.map_module.model;

/**
 * 
 * Map point with coordinates and title
 * 
 */
public class MapPoint {
	private double latitude;
	private double longitude;

	private String title;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTitle() {
		return title;
	}

}
