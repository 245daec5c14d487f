/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map a MapView shows. Nothing is
 * drawn; the map keeps what the app puts on it: the markers (in the order added), the
 * "my location" data and whether that layer is on, and the status of the last animateMapStatus.
 * Test-facing: getMarkers() and performMarkerClick(Marker), which hands a marker to the
 * registered OnMarkerClickListener as a tap on it would.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MapStatus mapStatus;

	BaiduMap() {
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		this.mapStatus = update.status;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/**
	 * A tap on the marker: calls the registered listener. Returns its answer, or false when no
	 * listener is set or the marker is not on this map.
	 */
	public boolean performMarkerClick(Marker marker) {
		if (markerClickListener == null || !markers.contains(marker)) {
			return false;
		}
		return markerClickListener.onMarkerClick(marker);
	}
}
