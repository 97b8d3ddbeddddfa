/*
 * Plain mutable holder for a longitude, a latitude and a name; the setters store values as given
 * and apply no range checks.
 */
package com.gallerex.core.manager.data.social.manager;

public class GeoPoint {

	private double longitude;
	private double latitude;
	private String name;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}
}
