package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;

/**
 * Tells whether the device is online before a request is started.
 */
public class JudgeNetState {

	public static boolean detect(Context context) {
		return APIUtils.isNetworkAvailable(context);
	}
}
