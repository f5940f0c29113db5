package com.beldario.appid1670.map_module;

/**
 * The kinds of search hits: a geocoder address and a point of the easy search.
 */
public class SearchResults {

	public static class AddressResult {
		private String address;
		private double latitude;
		private double longitude;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public Double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
	}

	public static class MapPoint {
		private String name;
		private String address;
		private double latitude;
		private double longitude;
		private String serverId;
		private String mapId;
		private boolean history;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getMapId() {
			return mapId;
		}

		public void setMapId(String mapId) {
			this.mapId = mapId;
		}

		public boolean isHistory() {
			return history;
		}

		public void setHistory(boolean history) {
			this.history = history;
		}
	}
}
