/*
 * Orders maps by their receivedTime value, parsed as yyyy-MM-dd HH:mm:ss, with the earliest first.
 */
package com.fenmebex.ykhealthhouse.utils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class TimeComparatorUtils implements Comparator<HashMap<String, String>> {
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	long result;

	public TimeComparatorUtils() {
	}

	@Override
	public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
		Date date1 = null;
		try {
			date1 = simpleDateFormat.parse(lhs.get("receivedTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = simpleDateFormat.parse(rhs.get("receivedTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (date1 != null && date2 != null) {
			result = new Long(date1.getTime()).compareTo(new Long(date2.getTime()));
			
			if (result == 0) {
				int lhsHeapCode = lhs.hashCode();
				int rhsHeapCode = rhs.hashCode();
				// Equal times fall back to comparing hashCode, so maps with different contents
				// usually get a fixed order. Maps with equal contents still return 0.
				return lhsHeapCode == rhsHeapCode ? 0 : (lhsHeapCode > rhsHeapCode ? 1 : -1);
			}
			return Long.valueOf(result).intValue();
		}
		if (date1 == null && date2 == null) {
			return 0;
		}
		// When only one date parsed, the side with the missing or unparseable time sorts first.
		return date1 == null ? -1 : 1;
	}
}
