/*
 * Turns rows of key-value maps into two fixed-size series for a chart of up to seven days, each
 * day having six readings. disposeData wraps each map in an ImageElement of this entity's type and
 * reads its date, hour, red value and green value. Each new date gets the next block of six slots
 * in redDataArray and greenDataArray, and the hour picks the slot inside that block. One shared
 * minimum and maximum are kept across both colours. Callers run disposeData first, then read
 * getDate, getMinData, getMaxData and the public arrays.
 */
package com.fenmebex.ykhealthhouse.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ImageEntity {
	/**
	 * Only getList and setList use this field; disposeData works on the list passed to it.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Dates in the order they were first seen; a date's index is its block number in both arrays.
	 * It is never cleared, so a second disposeData call adds to the dates already held.
	 */
	private Vector<String> date = new Vector<String>(7);

	/**
	 * Lowest and highest of every parsed red and green value; zero means no value yet.
	 */
	private float minData;
	private float maxData;
	/**
	 * Six slots per date; seven dates fill slots 0 to 41, so slots 42 to 47 stay zero.
	 */
	public float[] redDataArray = new float[48];
	public float[] greenDataArray = new float[48];
	public int type = 2;
	public ImageElement[] imageElements;
	
	public ImageEntity(int type){
		this.type = type;
	}

	public ArrayList<HashMap<String, Object>> getList() {
		return list;
	}

	public void setList(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
	}

	public void disposeData(ArrayList<HashMap<String, Object>> list) {

		// The array is sized to every row, but rows skipped after the seven-date limit is hit stay
		// null.
		imageElements = new ImageElement[list.size()];
		int i = 0;
		Iterator<HashMap<String, Object>> itr = list.iterator();
		while (itr.hasNext()) {
			HashMap<String, Object> map = itr.next();
			imageElements[i] = new ImageElement(type);
			imageElements[i].setMap(map);
			String tempDate = imageElements[i].getDate();
			String redTempData = imageElements[i].getRedData();
			String greenTempData = imageElements[i].getGreenData();
			if (date.size() != 0) {
				Boolean hasSameDate = false;
				// The search runs from the most recent date backwards, and the break after storing
				// a match stops it.
				for (int ii = date.size() - 1; ii >= 0; ii--) {
					if (date.elementAt(ii).equals(tempDate)) {
						hasSameDate = true;
						// Empty strings and the literal text "null" are skipped; other text that
						// is not a number makes parseFloat throw.
						if (!TextUtils.isEmpty(redTempData)
								&& !redTempData.equals("null")) {
							float redData = Float.parseFloat(redTempData);
							insertData(redData, imageElements[i].getHour(), ii,
									redDataArray, "red");
							// Because zero stands for unset, a later value always replaces it,
							// even a larger one.
							if (minData == 0) {
								minData = redData;
							} else {
								if (minData > redData) {
									minData = redData;
								}
							}
							if (maxData == 0) {
								maxData = redData;
							} else {
								if (maxData < redData) {
									maxData = redData;
								}
							}
						}
						if (!TextUtils.isEmpty(greenTempData)
								&& !greenTempData.equals("null")) {
							float greenData = Float.parseFloat(greenTempData);
							insertData(greenData, imageElements[i].getHour(),
									ii, greenDataArray, "green");
							if (minData == 0) {
								minData = greenData;
							} else {
								if (minData > greenData) {
									minData = greenData;
								}
							}
							if (maxData == 0) {
								maxData = greenData;
							} else {
								if (maxData < greenData) {
									maxData = greenData;
								}
							}
						}
						break;
					}
				}

				if (!hasSameDate) {
					// With seven dates already held, an eighth distinct date ends the whole loop,
					// so no later rows are read.
					if (date.size() >= 7) {
						break;
					}
					date.add(tempDate);
					float redData;
					float greenData;
					if (!TextUtils.isEmpty(redTempData)
							&& !redTempData.equals("null")) {
						redData = Float.parseFloat(redTempData);
						insertData(redData, imageElements[i].getHour(),
								date.size() - 1, redDataArray, "red");
						if (minData == 0) {
							minData = redData;
						} else {
							if (minData > redData) {
								minData = redData;
							}
						}
						if (maxData == 0) {
							maxData = redData;
						} else {
							if (maxData < redData) {
								maxData = redData;
							}
						}
					}
					if (!TextUtils.isEmpty(greenTempData)
							&& !greenTempData.equals("null")) {
						greenData = Float.parseFloat(greenTempData);
						insertData(greenData, imageElements[i].getHour(),
								date.size() - 1, greenDataArray, "green");
						if (minData == 0) {
							minData = greenData;
						} else {
							if (minData > greenData) {
								minData = greenData;
							}
						}
						if (maxData == 0) {
							maxData = greenData;
						} else {
							if (maxData < greenData) {
								maxData = greenData;
							}
						}
					}
				}
			} else {
				// The first row always opens block 0.
				date.add(tempDate);
				float redData;
				float greenData;
				if (!TextUtils.isEmpty(redTempData)
						&& !redTempData.equals("null")) {

					redData = Float.parseFloat(redTempData);
					insertData(redData, imageElements[i].getHour(), 0,
							redDataArray, "red");
					if (minData == 0) {
						minData = redData;
					} else {
						if (minData > redData) {
							minData = redData;
						}
					}
					if (maxData == 0) {
						maxData = redData;
					} else {
						if (maxData < redData) {
							maxData = redData;
						}
					}
				}

				if (!TextUtils.isEmpty(greenTempData)
						&& !greenTempData.equals("null")) {
					greenData = Float.parseFloat(greenTempData);
					insertData(greenData, imageElements[i].getHour(), 0,
							greenDataArray, "green");
					if (minData == 0) {
						minData = greenData;
					} else {
						if (minData > greenData) {
							minData = greenData;
						}
					}
					if (maxData == 0) {
						maxData = greenData;
					} else {
						if (maxData < greenData) {
							maxData = greenData;
						}
					}
				}
			}

			i++;

		}

		return;
	}

	// Each date occupies six slots, one per measuring hour
	private void insertData(float data, String hour, int order, float[] array,
			String colorName) {
		// Offset example: order 2 with hour "14" writes index 2*6+3 = 15. Any hour not listed,
		// such as "22", goes to offset 5.
		if (hour.equals("02")) {
			array[order * 6] = data;
		} else if (hour.equals("06")) {
			array[order * 6 + 1] = data;
		} else if (hour.equals("10")) {
			array[order * 6 + 2] = data;
		} else if (hour.equals("14")) {
			array[order * 6 + 3] = data;
		} else if (hour.equals("18")) {
			array[order * 6 + 4] = data;
		} else {
			array[order * 6 + 5] = data;
		}
	}

	/**
	 * The Vector itself is returned, so a caller's changes carry into later disposeData calls.
	 */
	public Vector<String> getDate() {
		return date;
	}

	public float getMinData() {
		return minData;
	}

	public float getMaxData() {
		return maxData;
	}
}
