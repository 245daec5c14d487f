/*
 * Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): page and event statistics.
 * Nothing is recorded or sent; every call returns at once.
 */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void trackBeginPage(Context context, String pageName) {
	}

	public static void trackEndPage(Context context, String pageName) {
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
	}
}
