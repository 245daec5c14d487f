package com.fenmebex.ykhealthhouse.wheelview;

/**
 * Wheel rows for the whole numbers minValue..maxValue; row 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	/** String.format pattern for a row, e.g. "%02d"; null shows the plain number. */
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		if (getItemsCount() <= 0) {
			return 0;
		}
		// The widest row is at one of the two ends.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
