package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenmebex.ykhealthhouse.R;

/**
 * Bottom dialog for picking a sex. Every button closes it; 男 and 女 also report the choice.
 */
public class SexDialog extends Dialog implements View.OnClickListener {

	private SexChangeListener mListener;

	public SexDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sex);

		findViewById(R.id.btn_male).setOnClickListener(this);
		findViewById(R.id.btn_female).setOnClickListener(this);
		findViewById(R.id.btn_sex_cancel).setOnClickListener(this);

		Window win = getWindow();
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
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.btn_male:
				mListener.onChange("男", "M");
				break;
			case R.id.btn_female:
				mListener.onChange("女", "F");
				break;
			default:
				break;
			}
		}
	}

	public void setSexChangeListener(SexChangeListener l) {
		mListener = l;
	}

	/**
	 * sex is the text to show, 男 or 女; sexMF the code the server takes, M or F.
	 */
	public static interface SexChangeListener {
		public void onChange(String sex, String sexMF);
	}
}
