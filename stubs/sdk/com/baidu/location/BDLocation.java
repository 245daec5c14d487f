/*
 * Stand-in for the Baidu location SDK (com.baidu.location): one location fix as LocationClient
 * reports it (coordinates, accuracy radius in metres, and the address parts the app reads).
 */
package com.baidu.location;

public class BDLocation {

	/** Result codes of getLocType(): a fix from satellites, from the network, or from the offline database. */
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	public static final int TypeOffLineLocation = 3;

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

	/** This stand-in only makes fixes from the configured position, reported as satellite fixes. */
	public int getLocType() {
		return TypeGpsLocation;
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
