package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;

/**
 * Screen size helper.
 */
public class Diaplay {

	/**
	 * The screen height in pixels.
	 */
	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
