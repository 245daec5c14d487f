/*
 * Two wheels that together pick a reading with one decimal place: an integer part 5..20 followed
 * by a " . " label, and a single digit 0..9. Either wheel's change listener reads the current text
 * of both wheels from their adapters and passes both strings to the OnChangeListener. The initial
 * positions show 10 . 9.
 */
package com.fenmebex.ykhealthhouse.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenmebex.ykhealthhouse.utils.DensityUtil;

public class GlucoseValuePicker extends LinearLayout {

    private WheelView value;
    private WheelView decimals;

    private GlucoseValuePicker.OnChangeListener onChangeListener;

    public interface OnChangeListener {

        public void onChange(String value, String decimal);

    }

    public GlucoseValuePicker(Context context) {
        super(context);
        init(context);
    }

    public GlucoseValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        value = new WheelView(context);
        LayoutParams layoutParams0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams0.weight = 1;
        layoutParams0.rightMargin = DensityUtil.dp2px(getContext(), 1);
        value.setLayoutParams(layoutParams0);

        decimals = new WheelView(context);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.weight = 1;
        layoutParams1.rightMargin = DensityUtil.dp2px(getContext(), 1);
        decimals.setLayoutParams(layoutParams1);

        // The integer wheel's index is value - 5, so index 5 shows 10.
        value.setAdapter(new NumericWheelAdapter(5, 20));
        value.setLabel(" . ");
        value.setCurrentItem(5);

        decimals.setAdapter(new NumericWheelAdapter(0, 9));
        // Index 9 is the digit 9, so the starting reading is 10.9.
        decimals.setCurrentItem(9);

        // 添加change事件
        value.addChangingListener(onYearsChangedListener);
        // 添加change事件
        decimals.addChangingListener(onMonthsChangedListener);

        addView(value);
        addView(decimals);
    }

    public void setOnChangeListener(GlucoseValuePicker.OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Returns the adapter's text at the wheel's current position, for example "10", instead of the
     * index.
     */
    public String getValue() {
        return value.getAdapter().getItem(value.getCurrentItem());
    }

    public String getDecimal() {
        return decimals.getAdapter().getItem(decimals.getCurrentItem());
    }

    /**
     * Both listeners ignore the old and new values and read both wheels afresh, so each report has
     * the full current pair.
     */
    private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (onChangeListener != null) {
                onChangeListener.onChange(getValue(), getDecimal());
            }
        }
    };

    private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (onChangeListener != null) {
                onChangeListener.onChange(getValue(), getDecimal());
            }
        }
    };

    /**
     * Only delegates measuring; unlike DateTimePicker, it does not reset the wheel positions from
     * stored state.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
