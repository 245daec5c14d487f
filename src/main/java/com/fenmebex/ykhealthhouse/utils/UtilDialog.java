package com.fenmebex.ykhealthhouse.utils;

import android.app.Dialog;
import android.content.Context;

import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;

/**
 * Builds the app's simple notice dialog: a message with one button that closes it. The caller
 * shows it.
 */
public class UtilDialog {

	public static Dialog createDialog(Context context, String msg) {
		MyDialog dialog = new MyDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定", null);
		return dialog;
	}
}
