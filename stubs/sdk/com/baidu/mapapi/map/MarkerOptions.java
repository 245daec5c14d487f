/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description of a marker to add to a
 * BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

	public enum MarkerAnimateType {
		drop
	}

	LatLng position;
	BitmapDescriptor icon;
	String title;
	MarkerAnimateType animateType;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType animateType) {
		this.animateType = animateType;
		return this;
	}
}
