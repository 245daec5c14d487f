/*
 * Shows a date as three side-by-side wheels for year, month and day, with one Calendar as the
 * source of truth. Scrolling a wheel fires its listener. The listener writes the new value into
 * the calendar, clamps the day to the month's length and rebuilds the day wheel's range. getYear,
 * getMonth and getDay read only from the calendar, while the set methods only move wheels.
 * onMeasure calls the set methods with the calendar's values on every measure pass, so the wheels
 * follow the calendar.
 */
package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenmebex.ykhealthhouse.utils.DensityUtil;
import com.fenmebex.ykhealthhouse.wheelview.NumericWheelAdapter;
import com.fenmebex.ykhealthhouse.wheelview.OnWheelChangedListener;
import com.fenmebex.ykhealthhouse.wheelview.WheelView;

import java.util.Calendar;

/**
 * 日期控件类
 */
public class DatePicker extends LinearLayout {
    /**
     * Wheel positions are zero-based indexes: the year wheel's index is the year minus 1900, and
     * the month and day indexes are the value minus 1.
     */
    private WheelView years;
    private WheelView months;
    private WheelView days;

    /**
     * 日历对象
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * 外部调用该程序包
     *
     * @param context
     */
    public DatePicker(Context context) {
        super(context);
        // init runs after the field initializers, so calendar and the three listener fields are
        // already set when it registers them.
        init(context);
    }

    /**
     * 外部有属性调用该程序包
     *
     * @param context
     * @param attrs
     */
    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化函数
     *
     * @param context
     */
    private void init(Context context) {
        years = new WheelView(context);
        LayoutParams layoutParams1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.weight = 1.0F;
        // Each wheel gets weight 1, so the three share the width equally; the first two also get a
        // 1dp right margin as a gap.
        layoutParams1.rightMargin = DensityUtil.dp2px(getContext(), 1f);//1f的位置
        years.setLayoutParams(layoutParams1);

        months = new WheelView(context);
        LayoutParams layoutParams2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.weight = 1.0F;
        layoutParams2.rightMargin = DensityUtil.dp2px(getContext(), 1f);//1f的位置
        months.setLayoutParams(layoutParams2);

        days = new WheelView(context);
        LayoutParams layoutParams3 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.weight = 1.0F;
        days.setLayoutParams(layoutParams3);

        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1900, 9999);
        years.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据：1900年---9999年
        years.setLabel("年");// 添加文字
        // Index 204 maps to 1900 + 204 = 2104, but onMeasure later moves the wheel to the
        // calendar's year.
        years.setCurrentItem(204);// 初始化时显示的数据

        months.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        months.setLabel("月");
        months.setCyclic(true);//可循环滚动

        // The first day range comes from the calendar's current month, e.g. 30 entries when the
        // calendar is in April.
        int maxday_of_month = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        days.setAdapter(new NumericWheelAdapter(1, maxday_of_month, "%02d"));
        days.setLabel("日");
        days.setCyclic(true);


        // 添加change事件
        years.addChangingListener(onYearsChangedListener);
        // 添加change事件
        months.addChangingListener(onMonthsChangedListener);
        // 添加change事件
        days.addChangingListener(onDaysChangedListener);

        // The order of addView sets the left-to-right order: year, month, day.
        addView(years);
        addView(months);
        addView(days);
    }

    /**
     * 年滚轮滚动监听器
     */
    private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The day is parked at 1 before the year changes because Calendar rolls an overflowing
            // day into the next month; without this, Feb 29 moved to a non-leap year could turn
            // into Mar 1 before the clamp runs.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // newValue is the wheel index, so index 124 gives the year 2024.
            calendar.set(Calendar.YEAR, newValue + 1900);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            // The day is clamped to the new month's length, e.g. Feb 29 becomes Feb 28. The month
            // and day wheels are re-read from the calendar.
            setMonth(getMonth());
            setDay(getDay());
            // 处理上月和下月之间的时差
            days.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
        }
    };

    /**
     * 月滚轮滚动监听器
     */
    private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Wheel indexes 0 to 11 match the zero-based range of Calendar.MONTH, so the index is
            // used unchanged.
            calendar.set(Calendar.MONTH, newValue + 1 - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            // Same clamp and re-sync as for the year: moving from Jan 31 to February gives the
            // last day of February.
            setMonth(getMonth());
            setDay(getDay());
            // 处理上月和下月之间的时差
            days.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
        }
    };

    /**
     * 日滚轮滚动监听器
     */
    private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Index 0 is day 1, so index 14 sets the 15th.
            calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
            days.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 让滚轮与日历对象保持一致
        setYear(getYear());
        setMonth(getMonth());
        setDay(getDay());
    }

    /**
     * Only moves the wheel and does not write to the calendar, so getYear keeps returning the
     * calendar's year unless a change listener updates it.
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

    public int getMonth() {
        // Adds 1 because Calendar.MONTH is zero-based, giving a result from 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public void setDay(int day) {
        days.setCurrentItem(day - 1);
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

}
