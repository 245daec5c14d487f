/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): push configuration. Only the
 * debug switch, which is kept.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	private static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}

	public static boolean isDebug() {
		return debug;
	}
}
