package com.fenmebex.ykhealthhouse.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;

/**
 * Helpers for the order and send screens.
 */
public class AlipayUtil {

	/**
	 * The loading dialog (layout loading with the given text) shown while an order is made or a
	 * message is sent; the caller shows it and dismisses it when the reply arrives. Built like
	 * SystemBasicActivity.createLoadingDialog.
	 */
	public static Dialog loadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.loading_content);
		tipTextView.setText(msg);
		MyDialog dialog = new MyDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.getWindow().setWindowAnimations(0);
		return dialog;
	}
}
