/*
 * Stand-in for the Baidu location SDK (com.baidu.location): one location fix as LocationClient
 * reports it (coordinates, accuracy radius in metres, and the address parts the app reads).
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String province;
	private final String city;

	BDLocation(double latitude, double longitude, float radius, String province, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.province = province;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** Null when the fix carries no address (address not requested, or none configured). */
	public String getProvince() {
		return province;
	}

	/** Null when the fix carries no address (address not requested, or none configured). */
	public String getCity() {
		return city;
	}
}
