/*
 * Keeps a 90-slot ring of consecutive days for a scrolling day list and turns it into labels
 * shaped like year年month月day日. getDayArray seeds the ring: with slot 0 as day D, slots 1 to 59
 * hold D+1 to D+59 and slots 60 to 89 hold D-30 to D-1. The ring is split into three 30-slot
 * sectors. Each remend method rewrites one sector so it continues from its neighbour, which lets
 * the window move forward or back without limit. getStringDayArray then relabels the sector that
 * changed. getHourArray is independent of this state.
 */
package com.fenmebex.ykhealthhouse.utils;

import java.util.Calendar;

public class DayAndTimeUtils {

	/**
	 * Shared by all methods; every slot is null until getDayArray runs, and each remend method
	 * reads neighbouring slots from it.
	 */
	private Calendar[] calendarArray = new Calendar[90];
	/**
	 * Created only in the position 0 branch; positions 1 to 3 update parts of this same array, so
	 * position 0 must be requested first.
	 */
	private String[] stringDayArray;

	/**
	 * Position 0 reseeds from calendar unless it is null, then relabels all 90 slots. Positions 1,
	 * 2 and 3 relabel only slots 0–29, 30–59 and 60–89. Any other position returns the array
	 * unchanged. The same array instance is returned each time.
	 */
	public String[] getStringDayArray(int position, Calendar calendar) {
		switch (position) {
		case 0: {
			if (calendar != null) {
				getDayArray(calendar);
			}
			stringDayArray = new String[90];
			for (int y = 0; y < 90; y++) {
				Calendar calendarTemp = calendarArray[y];
				int year = calendarTemp.get(Calendar.YEAR);
				int month = calendarTemp.get(Calendar.MONTH);
				// Calendar.MONTH is zero-based, so January reads 0 and is shown as 1月.
				month++;
				int day = calendarTemp.get(Calendar.DATE);
				stringDayArray[y] = year + "年" + month + "月" + day + "日";
			}
			break;
		}
		case 1: {
			for (int y = 0; y < 30; y++) {
				Calendar calendarTemp = calendarArray[y];
				int year = calendarTemp.get(Calendar.YEAR);
				int month = calendarTemp.get(Calendar.MONTH);
				month++;
				int day = calendarTemp.get(Calendar.DATE);
				stringDayArray[y] = year + "年" + month + "月" + day + "日";
			}
			break;
		}
		case 2: {
			for (int y = 30; y < 60; y++) {
				Calendar calendarTemp = calendarArray[y];
				int year = calendarTemp.get(Calendar.YEAR);
				int month = calendarTemp.get(Calendar.MONTH);
				month++;
				int day = calendarTemp.get(Calendar.DATE);
				stringDayArray[y] = year + "年" + month + "月" + day + "日";
			}
			break;
		}
		case 3: {
			for (int y = 60; y < 90; y++) {
				Calendar calendarTemp = calendarArray[y];
				int year = calendarTemp.get(Calendar.YEAR);
				int month = calendarTemp.get(Calendar.MONTH);
				month++;
				int day = calendarTemp.get(Calendar.DATE);
				stringDayArray[y] = year + "年" + month + "月" + day + "日";
			}
			break;
		}
		}
		return stringDayArray;
	}

	/**
	 * The passed Calendar itself goes into slot 0, not a copy, so changing it later changes slot
	 * 0. Each new slot copies year, month and date from its neighbour and then adds or subtracts
	 * one day, so Calendar handles month and year ends. The time of day of the new slots is the
	 * current time.
	 */
	public Calendar[] getDayArray(Calendar builder) {
		int todayInt = builder.get(Calendar.YEAR);

		builder.get(Calendar.MONTH);
		builder.get(Calendar.DATE);
		// 今天在第一个第一
		calendarArray[0] = builder;

		// Example: if slot 0 is the last day of a month, slot 1 copies that date and adds a day,
		// giving the first of the next month.
		for (int i = 1; i < 60; i++) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, calendarArray[i - 1].get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, calendarArray[i - 1].get(Calendar.MONTH));
			calendar.set(Calendar.DATE, calendarArray[i - 1].get(Calendar.DATE));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendarArray[i] = calendar;
		}
		for (int y = 89; y >= 60; y--) {
			Calendar calendar = Calendar.getInstance();
			// 是否是今年的逻辑
			if (y == 89) {
				// Slot 89 is one day before slot 0, which closes the ring from the other side;
				// slots 88 down to 60 then each step back one day, so slot 60 ends 30 days before
				// slot 0.
				calendar.set(Calendar.YEAR, todayInt);
				calendar.set(Calendar.MONTH, calendarArray[0].get(Calendar.MONTH));
				calendar.get(Calendar.YEAR);
				calendar.set(Calendar.DATE, calendarArray[0].get(Calendar.DATE));
				calendar.add(Calendar.DATE, -1);
			} else {
				calendar.set(Calendar.YEAR, calendarArray[y + 1].get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, calendarArray[y + 1].get(Calendar.MONTH));
				calendar.get(Calendar.YEAR);
				calendar.set(Calendar.DATE, calendarArray[y + 1].get(Calendar.DATE));
				calendar.add(Calendar.DATE, -1);
			}

			calendarArray[y] = calendar;
		}

		return calendarArray;
	}

	/**
	 * 1-》2
	 */
	public void remendAfterOneSector() {
		// Slot 0 becomes slot 89 plus one day, and each later slot adds one more, so sector one
		// continues forward after sector three.
		for (int y = 0; y < 30; y++) {
			Calendar calendar = Calendar.getInstance();
			if (y == 0) {
				calendar.set(Calendar.DATE, calendarArray[89].get(Calendar.DATE));
				calendar.set(Calendar.YEAR, calendarArray[89].get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, calendarArray[89].get(Calendar.MONTH));
				calendar.add(Calendar.DATE, 1);
			} else {
				calendar.set(Calendar.YEAR, calendarArray[y - 1].get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, calendarArray[y - 1].get(Calendar.MONTH));
				calendar.set(Calendar.DATE, calendarArray[y - 1].get(Calendar.DATE));
				calendar.add(Calendar.DATE, 1);
			}

			calendarArray[y] = calendar;
		}
	}

	/**
	 * 2-》3
	 */
	public void remendAfterTwoSector() {
		// Each slot is the previous slot plus one day, starting after slot 29, so sector one must
		// already hold its new dates.
		for (int y = 30; y < 60; y++) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, calendarArray[y - 1].get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, calendarArray[y - 1].get(Calendar.MONTH));
			calendar.set(Calendar.DATE, calendarArray[y - 1].get(Calendar.DATE));
			calendar.add(Calendar.DATE, 1);
			calendarArray[y] = calendar;
		}
	}

	public void remendAfterThreeSector() {
		// Continues forward from slot 59, which completes a full forward move once sectors one and
		// two are rewritten.
		for (int y = 60; y < 90; y++) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, calendarArray[y - 1].get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, calendarArray[y - 1].get(Calendar.MONTH));
			calendar.set(Calendar.DATE, calendarArray[y - 1].get(Calendar.DATE));
			calendar.add(Calendar.DATE, 1);
			calendarArray[y] = calendar;
		}
	}

	/**
	 * 向前滚动一格
	 */
	public void remendBeforeOneSector() {
		// Works from slot 29 down, each slot one day before the slot after it, anchored on slot
		// 30.
		for (int y = 29; y >= 0; y--) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, calendarArray[y + 1].get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, calendarArray[y + 1].get(Calendar.MONTH));
			calendar.set(Calendar.DATE, calendarArray[y + 1].get(Calendar.DATE));
			calendar.add(Calendar.DATE, -1);
			calendarArray[y] = calendar;
		}
	}

	public void remendBeforeTwoSector() {
		// The same backward rewrite for slots 59 to 30, anchored on slot 60.
		for (int y = 59; y >= 30; y--) {
			Calendar calendar = Calendar.getInstance();

			calendar.set(Calendar.YEAR, calendarArray[y + 1].get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, calendarArray[y + 1].get(Calendar.MONTH));
			calendar.set(Calendar.DATE, calendarArray[y + 1].get(Calendar.DATE));
			calendar.add(Calendar.DATE, -1);
			calendarArray[y] = calendar;
		}
	}

	public void remendBeforeThreeSector() {
		// Anchored on slot 0, because the ring wraps: slot 89 becomes the day before slot 0, and
		// each lower slot is one day earlier.
		for (int y = 89; y >= 60; y--) {
			Calendar calendar = Calendar.getInstance();
			if (y == 89) {
				calendar.set(Calendar.YEAR, calendarArray[0].get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, calendarArray[0].get(Calendar.MONTH));
				calendar.set(Calendar.DATE, calendarArray[0].get(Calendar.DATE));
			} else {
				calendar.set(Calendar.YEAR, calendarArray[y + 1].get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, calendarArray[y + 1].get(Calendar.MONTH));
				calendar.set(Calendar.DATE, calendarArray[y + 1].get(Calendar.DATE));
			}
			calendar.add(Calendar.DATE, -1);
			calendarArray[y] = calendar;
		}
	}

	/**
	 * Returns 24 labels, 0时 to 23时, so the index equals the hour.
	 */
	public String[] getHourArray() {
		String[] hourArray = new String[24];
		for (int x = 0; x < 24; x++) {
			hourArray[x] = x + "时";
		}
		return hourArray;
	}
}
