/*
 * Compares two asking items by their getTime values, so a sort with it puts smaller times first.
 */
package com.fenmebex.ykhealthhouse.entity;

import java.util.Comparator;

/**
 * 对象比较
 */
public class AskingItemCompare implements Comparator<AskingBase> {

	@Override
	public int compare(AskingBase leftObj, AskingBase rightObj) {
		return Long.valueOf(new Long(leftObj.getTime())
				.compareTo(new Long((int) rightObj.getTime()))).intValue();
	}

}
