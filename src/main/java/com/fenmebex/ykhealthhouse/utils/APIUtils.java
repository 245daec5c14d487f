package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server address, network state and small helpers used around the upload calls.
 */
public class APIUtils {

	/**
	 * The server base that method names and upload paths are appended to.
	 */
	public static String getIpAddress() {
		return URLAddress.BASE_URL;
	}

	/**
	 * The current time for log lines, e.g. "2015-03-02 14:05:09.123".
	 */
	public static String getNowTims() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/**
	 * The SIM's own number, or null/empty when the device does not report one.
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * True when there is an active network connection.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The value's text, or "" for null.
	 */
	public static String objToString(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
