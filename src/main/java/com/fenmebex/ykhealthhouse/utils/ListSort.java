/*
 * Orders maps by their publishTime text using a Chinese-locale Collator with the sign reversed, so
 * a sort puts the greatest value first and equal values compare as 0.
 */
package com.fenmebex.ykhealthhouse.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * 用于Collections的sort方法的排序
 */
public class ListSort implements Comparator<HashMap<String, String>> {

	@Override
	public int compare(HashMap<String, String> obj1, HashMap<String, String> obj2) {
		Collator collator = Collator.getInstance(Locale.CHINESE);
		// 按publishTime字段倒序排列
		return collator.compare(obj1.get("publishTime"), obj2.get("publishTime")) > 0 ? -1
				: (collator.compare(obj1.get("publishTime"), obj2.get("publishTime")) < 0 ? 1 : 0);
	}

}
