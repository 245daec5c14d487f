/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map View, usable in layouts as
 * com.baidu.mapapi.map.MapView. It is an empty FrameLayout holding one BaiduMap (see BaiduMap:
 * it keeps markers, location data and status; it draws no tiles). The lifecycle calls are
 * recorded (isResumed, isDestroyed).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();
	private boolean resumed;
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		resumed = false;
		destroyed = true;
	}

	public boolean isResumed() {
		return resumed;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
