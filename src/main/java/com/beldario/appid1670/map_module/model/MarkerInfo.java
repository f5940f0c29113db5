/*
 * Plain holder for the values a map marker carries: coordinates, name, address, icon and more-info
 * urls, and a favorite flag. Each field has a setter and getter with no validation, so unset
 * strings stay null, coordinates stay 0 and favorite stays false.
 */
package com.beldario.appid1670.map_module.model;

/**
 * 
 * Marker parameters
 */
public class MarkerInfo {
	private double latitude;
	private double longitude;

	private String name;
	private String address;
	private String iconUrl;
	private String moreInfoUrl;
	private boolean favorite;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setMoreInfoUrl(String moreInfoUrl) {
		this.moreInfoUrl = moreInfoUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMoreInfoUrl() {
		return moreInfoUrl;
	}

	public String getAddress() {
		return address;
	}

	public boolean isFavorite() {
		return favorite;
	}

}
