/*
 * Shows a bottom-anchored, full-width dialog of relative buttons. onCreate wires each button to
 * onClick, which closes the dialog and then reports the choice to the listener given to
 * setThatsaidChangeListener as a label and a code from 1 to 7.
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

/**
 * <br>
 * Description:底部弹出的选择亲属关系窗口
 */
public class ThatsaidDialog extends Dialog implements View.OnClickListener {

	/**
	 * Null until setThatsaidChangeListener is called; clicks then still close the dialog but
	 * report nothing.
	 */
	private ThatsaidChangeListener mListener;

	public ThatsaidDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_thatsaid);
		findViewById(R.id.btn_baba).setOnClickListener(this);
		findViewById(R.id.btn_mama).setOnClickListener(this);
		findViewById(R.id.btn_yeye).setOnClickListener(this);
		findViewById(R.id.btn_qita).setOnClickListener(this);
		findViewById(R.id.btn_waipo).setOnClickListener(this);
		findViewById(R.id.btn_nainai).setOnClickListener(this);
		findViewById(R.id.btn_waigong).setOnClickListener(this);

		Window win = getWindow();
		// Zeroing the decor padding together with the full-width layout params lets the content
		// span the whole screen width at the bottom.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so every button closes the dialog even when no listener is set.
		dismiss();
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.btn_baba: // 爸爸
				// Codes follow a fixed mapping, e.g. tapping btn_waigong yields ("外公", 5) and
				// btn_qita yields ("其他", 7).
				mListener.onChange("爸爸", 1);
				break;
			case R.id.btn_mama: // 妈妈
				mListener.onChange("妈妈", 2);
				break;
			case R.id.btn_yeye: // 爷爷
				mListener.onChange("爷爷", 3);
				break;
			case R.id.btn_nainai: // 奶奶
				mListener.onChange("奶奶", 4);
				break;
			case R.id.btn_waigong: // 外公
				mListener.onChange("外公", 5);
				break;
			case R.id.btn_waipo: // 外婆
				mListener.onChange("外婆", 6);
				break;
			case R.id.btn_qita: // 其他
				mListener.onChange("其他", 7);
				break;
			default:
				break;
			}
		}
	}

	public void setThatsaidChangeListener(ThatsaidChangeListener listener) {
		this.mListener = listener;
	}

	public interface ThatsaidChangeListener {
		void onChange(String relative, int index);
	}

}
