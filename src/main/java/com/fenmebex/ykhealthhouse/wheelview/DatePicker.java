package com.fenmebex.ykhealthhouse.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The year/month/day wheels of view.DatePicker plus a listener that hears every date change,
 * including the first move of the wheels to today's date when the picker is measured.
 */
public class DatePicker extends com.fenmebex.ykhealthhouse.view.DatePicker {

	public interface OnChangeListener {
		/**
		 * month runs from 1 to 12.
		 */
		void onChange(int year, int month, int day);
	}

	private OnChangeListener onChangeListener;

	/**
	 * Added to each wheel after view.DatePicker's own listener, so the date it reads is already
	 * updated.
	 */
	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (onChangeListener != null) {
				onChangeListener.onChange(getYear(), getMonth(), getDay());
			}
		}
	};

	public DatePicker(Context context) {
		super(context);
		listenToWheels();
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		listenToWheels();
	}

	/**
	 * view.DatePicker adds its year, month and day wheels as its only children.
	 */
	private void listenToWheels() {
		for (int i = 0; i < getChildCount(); i++) {
			((WheelView) getChildAt(i)).addChangingListener(wheelListener);
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
}
