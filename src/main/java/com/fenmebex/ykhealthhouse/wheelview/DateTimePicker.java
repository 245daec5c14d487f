/*
 * A row of four wheels for year, month, day and a six-slot hour band, all editing one shared
 * Calendar. Each wheel's change listener writes the selected index into the calendar, reports
 * every field to the OnChangeListener, and, for year and month, clamps the day and re-syncs the
 * wheels. The getters read the calendar, not the wheels. On every measure pass, onMeasure pushes
 * the calendar's values back into the wheel positions. Hour positions 0..5 stand for the hours 2,
 * 6, ..., 22, and getClock converts hours back into positions.
 */
package com.fenmebex.ykhealthhouse.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenmebex.ykhealthhouse.utils.DensityUtil;

import java.util.Calendar;

public class DateTimePicker extends LinearLayout {

	private WheelView years;
	private WheelView months;
	private WheelView days;
	private WheelView hours;
	private HoursWheelAdapter hoursWheelAdapter;

	/**
	 * The single source of truth for the picker; it starts at the current date and time, and every
	 * getter reads from it.
	 */
	private Calendar calendar = Calendar.getInstance();

	private DateTimePicker.OnChangeListener onChangeListener;

	public interface OnChangeListener {

		public void onChange(int years, int months, int days, int dayOfWeek, int hourOfDay);

	}

	public DateTimePicker(Context context) {
		super(context);
		init(context);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		years = new WheelView(context);
		// Each wheel gets weight 1 and a 1 dp right margin so the four wheels share the row width
		// evenly; the same pattern repeats for the other wheels below.
		LayoutParams layoutParams0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams0.weight = 1;
		layoutParams0.rightMargin = DensityUtil.dp2px(getContext(), 1);
		years.setLayoutParams(layoutParams0);

		months = new WheelView(context);
		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.weight = 1;
		layoutParams1.rightMargin = DensityUtil.dp2px(getContext(), 1);
		months.setLayoutParams(layoutParams1);

		days = new WheelView(context);
		LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.weight = 1;
		layoutParams2.rightMargin = DensityUtil.dp2px(getContext(), 1);
		days.setLayoutParams(layoutParams2);

		hours = new WheelView(context);
		LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams3.weight = 1;
		layoutParams3.rightMargin = DensityUtil.dp2px(getContext(), 1);
		hours.setLayoutParams(layoutParams3);

		// A year's wheel index is year - 1900, so the range 1900..9999 gives 8100 positions.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1900, 9999);
		years.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
		years.setLabel("年");// 添加文字
		// Index 204 is the year 2104 (1900 + 204); onMeasure later moves the wheel to the
		// calendar's year.
		years.setCurrentItem(204);// 初始化时显示的数据

		// The index is month - 1, which matches Calendar.MONTH directly; the wheel is cyclic, so
		// it wraps from 12 back to 1.
		months.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		months.setLabel("月");
		months.setCyclic(true);

		// The day range comes from the calendar's current month, for example 1..28 for February in
		// a non-leap year.
		int maxday_of_month = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		days.setAdapter(new NumericWheelAdapter(1, maxday_of_month, "%02d"));
		days.setLabel("日");
		days.setCyclic(true);

		// Six positions, 0..5, each standing for a four-hour band; onHoursChangedListener and
		// getClock convert between positions and hours.
		hoursWheelAdapter = new HoursWheelAdapter(0, 5, "%d");
		hours.setAdapter(hoursWheelAdapter);
		hours.setLabel("点");
		hours.setCyclic(true);

		// 添加change事件
		years.addChangingListener(onYearsChangedListener);
		// 添加change事件
		months.addChangingListener(onMonthsChangedListener);
		// 添加change事件
		days.addChangingListener(onDaysChangedListener);
		// 添加change事件
		hours.addChangingListener(onHoursChangedListener);

		addView(years);
		addView(months);
		addView(days);
		addView(hours);
	}

	public void setOnChangeListener(DateTimePicker.OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * The inverse of the year index mapping; a year outside 1900..9999 has no matching position.
	 */
	public void setYear(int year) {
		years.setCurrentItem(year - 1900);
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public void setMonth(int month) {
		months.setCurrentItem(month - 1);
	}

	/**
	 * Calendar.MONTH is zero-based, so 1 is added to give 1..12.
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	public void setDay(int day) {
		days.setCurrentItem(day - 1);
	}

	public int getDay() {
		return calendar.get(Calendar.DATE);
	}

	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * The hour goes through getClock, for example 14 becomes position 3.
	 */
	public void setHour(int hour) {
		hours.setCurrentItem(getClock(hour));
	}

	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values (1 = Sunday .. 7 = Saturday) to a Chinese weekday
	 * character; any other input returns null.
	 */
	public static String getDayOfWeekCN(int day_of_week) {
		String result = null;
		switch (day_of_week) {
		case 1:
			result = "日";
			break;
		case 2:
			result = "一";
			break;
		case 3:
			result = "二";
			break;
		case 4:
			result = "三";
			break;
		case 5:
			result = "四";
			break;
		case 6:
			result = "五";
			break;
		case 7:
			result = "六";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns the middle hour of the four-hour band (x, x+4] containing the hour, for example 5..8
	 * gives 6. Hour 0, and any hour outside 1..24, gives 0.
	 */
	public static int getClockOfHour(int hour) {
		int clock = 0;
		if (0 < hour && hour <= 4) {
			clock = 2;
		} else if (4 < hour && hour <= 8) {
			clock = 6;
		} else if (8 < hour && hour <= 12) {
			clock = 10;
		} else if (12 < hour && hour <= 16) {
			clock = 14;
		} else if (16 < hour && hour <= 20) {
			clock = 18;
		} else if (20 < hour && hour <= 24) {
			clock = 22;
		}
		return clock;
	}

	/**
	 * Returns the band position 0..5 for an hour. The upper bounds are inclusive, so 4 gives 0 and
	 * 5 gives 1; hour 0 and out-of-range hours also give 0. This matches onHoursChangedListener:
	 * position 3 gives hour 14, and getClock(14) returns 3.
	 */
	public static int getClock(int hour) {
		int clock = 0;
		if (0 < hour && hour <= 4) {
			clock = 0;
		} else if (4 < hour && hour <= 8) {
			clock = 1;
		} else if (8 < hour && hour <= 12) {
			clock = 2;
		} else if (12 < hour && hour <= 16) {
			clock = 3;
		} else if (16 < hour && hour <= 20) {
			clock = 4;
		} else if (20 < hour && hour <= 24) {
			clock = 5;
		}
		return clock;
	}

	private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			// The date is parked at 1 before the year changes so a lenient Calendar cannot roll
			// over. For example, Feb 29 2024 moved to 2023 would otherwise become Mar 1. The saved
			// day is then restored, clamped to the new month's length, so 29 becomes 28.
			int day = calendar.get(Calendar.DATE);
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.YEAR, newValue + 1900);
			calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));

			// The listener is told before the wheels are re-synced, so it receives the clamped
			// date.
			if (onChangeListener != null) {
				onChangeListener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek(), getHourOfDay());
			}
			// Moves the month and day wheels to the clamped calendar values, then rebuilds the day
			// range for the new month length.
			setMonth(getMonth());
			setDay(getDay());
			days.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DATE), "%02d"));
		}
	};

	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			int day = calendar.get(Calendar.DATE);
			calendar.set(Calendar.DATE, 1);
			// The wheel index is already zero-based, which is what Calendar.MONTH expects.
			calendar.set(Calendar.MONTH, newValue + 1 - 1);
			calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));

			if (onChangeListener != null) {
				onChangeListener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek(), getHourOfDay());
			}
			setMonth(getMonth());
			setDay(getDay());
			days.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DATE), "%02d"));
		}
	};

	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			// Index 0 is the 1st, so the index + 1 becomes the date.
			calendar.set(Calendar.DATE, newValue + 1);

			if (onChangeListener != null) {
				onChangeListener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek(), getHourOfDay());
			}
			days.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DATE), "%02d"));
		}
	};

	private OnWheelChangedListener onHoursChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			// Converts a band position to its middle hour, so 0 gives 2 and 5 gives 22; the
			// minutes are left unchanged.
			calendar.set(Calendar.HOUR_OF_DAY, newValue * 4 + 2);
			if (onChangeListener != null) {
				onChangeListener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek(), getHourOfDay());
			}

		}
	};
	
	/**
	 * Writes the wheel index straight into Calendar.MINUTE and reports the fields like the other
	 * listeners.
	 */
	private OnWheelChangedListener onMinutesChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			calendar.set(Calendar.MINUTE,newValue);
			
			if (onChangeListener != null) {
				onChangeListener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek(), getHourOfDay());
			}

		}
	};

	/**
	 * Every measure pass moves all four wheels to the calendar's current values; the hour is shown
	 * as its band position through getClock.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setYear(getYear());
		setMonth(getMonth());
		setDay(getDay());
		setHour(getHourOfDay());
	}
}
