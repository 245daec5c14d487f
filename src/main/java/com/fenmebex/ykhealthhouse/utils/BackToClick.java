/*
 * Callback contract with a single method that receives four strings.
 */
package com.fenmebex.ykhealthhouse.utils;

public interface BackToClick {
    public void click(String a, String b, String c, String d);
}
