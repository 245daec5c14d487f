/*
 * Shows a year/month/day picker in a title-less window that spans the screen width and sits at the
 * bottom. onCreate, which Dialog runs on the first show, builds the view and binds the picker, so
 * setDateChangeListener may be called before or after show. Each button tap dismisses first; only
 * the sure button then reads the picker and calls the listener, and only when one is set.
 */
package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.view.DatePicker;

/**
 * Bottom dialog with year/month/day wheels. 确定 closes it and reports the date shown; 取消 only
 * closes it. A reused dialog opens on the date picked last.
 */
public class DateDialog extends Dialog implements View.OnClickListener {

	private DateChangeListener mListener;
	private DatePicker dpDate;

	public DateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView: Android refuses a window feature once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date);

		dpDate = (DatePicker) findViewById(R.id.dp_date);
		findViewById(R.id.bt_sure).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);

		Window win = getWindow();
		// Cleared so the MATCH_PARENT width reaches both screen edges.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.bt_sure && mListener != null) {
			mListener.onChange(dpDate.getYear(), dpDate.getMonth(), dpDate.getDay());
		}
	}

	public void setDateChangeListener(DateChangeListener l) {
		mListener = l;
	}

	/**
	 * month runs from 1 to 12.
	 */
	public static interface DateChangeListener {
		public void onChange(int year, int month, int day);
	}
}
