package com.fenmebex.ykhealthhouse.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenmebex.ykhealthhouse.utils.DensityUtil;

/**
 * 收缩压、舒张压实例
 */
public class PressureValuePicker extends LinearLayout {

    private WheelView pinch;
    private WheelView diastole;

    private OnChangeListener onChangeListener;

    public PressureValuePicker(Context context) {
        super(context);
        init(context);
    }

    public PressureValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // Left wheel: pinch, 0–300. It is paired with diastole, 0–200, on the right.
        pinch = new WheelView(context);
        LayoutParams integerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Equal weights split the width evenly between the two wheels, each with a 1dp right
        // margin.
        integerParams.weight = 1;
        integerParams.rightMargin = DensityUtil.dp2px(getContext(), 1);
        pinch.setLayoutParams(integerParams);

        diastole = new WheelView(context);
        LayoutParams decimalsParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        decimalsParams.weight = 1;
        decimalsParams.rightMargin = DensityUtil.dp2px(getContext(), 1);
        diastole.setLayoutParams(decimalsParams);

        pinch.setAdapter(new NumericWheelAdapter(0, 300));
        // Opening positions are index 110 on pinch and index 70 on diastole.
        pinch.setCurrentItem(110);

        diastole.setAdapter(new NumericWheelAdapter(0, 200));
        diastole.setCurrentItem(70);

        // A move on either wheel reports both current values.
        pinch.addChangingListener(onYearsChangedListener);
        diastole.addChangingListener(onMonthsChangedListener);

        addView(pinch);
        addView(diastole);
    }

    /**
     * Must be set before either wheel is moved, because both change listeners call it directly.
     */
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView hours, int oldValue, int newValue) {
            onChangeListener.onChange(getValue(), getDecimal());
        }
    };

    private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView mins, int oldValue, int newValue) {
            onChangeListener.onChange(getValue(), getDecimal());
        }
    };

    public interface OnChangeListener {
        /**
         * value comes from pinch and decimal from diastole.
         */
        void onChange(String value, String decimal);
    }

    /**
     * Text of the pinch wheel's current item.
     */
    public String getValue() {
        return pinch.getAdapter().getItem(pinch.getCurrentItem());
    }

    /**
     * Text of the diastole wheel's current item.
     */
    public String getDecimal() {
        return diastole.getAdapter().getItem(diastole.getCurrentItem());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
