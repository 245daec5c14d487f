package com.fenmebex.ykhealthhouse.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helper.
 */
public class UIHelper {

	/**
	 * Hides the soft keyboard shown for view's window. A null view (no focus) leaves the keyboard
	 * as it is.
	 */
	public static void hideKeyboard(Activity activity, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
