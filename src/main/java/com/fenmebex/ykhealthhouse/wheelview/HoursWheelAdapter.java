package com.fenmebex.ykhealthhouse.wheelview;

/**
 * Wheel rows for four-hour slots. Slot n stands for hour n * 4 + 2, the middle of its block, as
 * DateTimePicker stores it; so the slots 0..5 read 2, 6, 10, 14, 18 and 22.
 */
public class HoursWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	/** String.format pattern for the hour, e.g. "%d". */
	private String format;

	public HoursWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int hour = (minValue + index) * 4 + 2;
			return format != null ? String.format(format, hour) : Integer.toString(hour);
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
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
