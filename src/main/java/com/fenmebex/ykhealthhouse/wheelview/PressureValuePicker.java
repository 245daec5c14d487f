/*
 * Lays out two WheelViews side by side, systole on the left and diastole on the right, each backed
 * by a NumericWheelAdapter. A move of either wheel calls the registered OnChangeListener with the
 * current text of both wheels, read back through their adapters. setOnChangeListener must be
 * called before the user moves a wheel, because both callbacks invoke the listener without a null
 * check.
 */
package com.fenmebex.ykhealthhouse.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenmebex.ykhealthhouse.utils.DensityUtil;

/**
 * 收缩压、舒张压实例
 */
public class PressureValuePicker extends LinearLayout {

    private WheelView systole;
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

        // Left wheel: systole, 0–300. It is paired with diastole, 0–200, on the right.
        systole = new WheelView(context);
        LayoutParams systoleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Both wheels take weight 1, so they split the width equally, and each is followed by a
        // 1dp right margin.
        systoleParams.weight = 1;
        systoleParams.rightMargin = DensityUtil.dp2px(getContext(), 1);
        systole.setLayoutParams(systoleParams);

        diastole = new WheelView(context);
        LayoutParams diastoleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        diastoleParams.weight = 1;
        diastoleParams.rightMargin = DensityUtil.dp2px(getContext(), 1);
        diastole.setLayoutParams(diastoleParams);

        systole.setAdapter(new NumericWheelAdapter(0, 300));
        // Opening positions are index 110 on systole and index 70 on diastole.
        systole.setCurrentItem(110);

        diastole.setAdapter(new NumericWheelAdapter(0, 200));
        diastole.setCurrentItem(70);

        // Attached only after the opening setCurrentItem calls, so those calls cannot reach the
        // callbacks while onChangeListener may still be null.
        systole.addChangingListener(onSystoleChangedListener);
        diastole.addChangingListener(onDiastoleChangedListener);

        addView(systole);
        addView(diastole);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private OnWheelChangedListener onSystoleChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Reports both wheels, not only the one that moved, so the receiver gets a complete
            // pair each time.
            onChangeListener.onChange(getValue(), getDecimal());
        }
    };

    private OnWheelChangedListener onDiastoleChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            onChangeListener.onChange(getValue(), getDecimal());
        }
    };

    public interface OnChangeListener {
        /**
         * value comes from systole and decimal from diastole.
         */
        void onChange(String value, String decimal);
    }

    /**
     * Text of the systole wheel's current item.
     */
    public String getValue() {
        // getCurrentItem returns an index, and the adapter maps that index to the text it shows.
        return systole.getAdapter().getItem(systole.getCurrentItem());
    }

    public String getDecimal() {
        return diastole.getAdapter().getItem(diastole.getCurrentItem());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates, so measuring follows LinearLayout's own rules.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
