/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker shown on a BaiduMap, made by
 * BaiduMap.addOverlay(MarkerOptions).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;
	private final MarkerOptions.MarkerAnimateType animateType;

	Marker(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
		this.title = options.title;
		this.animateType = options.animateType;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public MarkerOptions.MarkerAnimateType getAnimateType() {
		return animateType;
	}
}
