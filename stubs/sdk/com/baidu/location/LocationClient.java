/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the location client. There is no
 * positioning here; the device's position is a setting, read from Java system properties each
 * time a fix is made:
 *   baidu.location.lat       latitude,  default 30.27
 *   baidu.location.lng       longitude, default 120.15
 *   baidu.location.radius    accuracy radius in metres, default 50
 *   baidu.location.province  default "浙江省"
 *   baidu.location.city      default "杭州市"
 * (the defaults are one place, Hangzhou, with its province and city as the SDK writes them).
 * Province and city are in the fix only when the option asked for the address
 * (setIsNeedAddress(true) or setAddrType("all")); setting a property to the empty string leaves
 * that part out of the fix (getCity() null), which is how the SDK reports a fix without a city.
 *
 * start() reports one fix to every registered listener, posted to the main looper; nothing is
 * reported if stop() comes first. The scan span is not repeated: each start() gives one fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable reportFix = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(reportFix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(reportFix);
	}

	private BDLocation currentFix() {
		double lat = Double.parseDouble(System.getProperty("baidu.location.lat", "30.27"));
		double lng = Double.parseDouble(System.getProperty("baidu.location.lng", "120.15"));
		float radius = Float.parseFloat(System.getProperty("baidu.location.radius", "50"));
		String province = null;
		String city = null;
		if (option.wantsAddress()) {
			province = emptyToNull(System.getProperty("baidu.location.province", "浙江省"));
			city = emptyToNull(System.getProperty("baidu.location.city", "杭州市"));
		}
		return new BDLocation(lat, lng, radius, province, city);
	}

	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}
}
