/*
 * Builds 211 labels from "30mmHg" to "240mmHg", one per integer, at index value - 30.
 */
package com.fenmebex.ykhealthhouse.utils;

public class BooldValueUtrils {

	public String[] getHighPressureArray(){
		
		String[] highArray = new String[211]; 
		
		for (int i = 30, j=0; i < 241; i++,j++) {
			highArray[j] = i+"mmHg";
		}
		
		return highArray;
	}
	
	
}
