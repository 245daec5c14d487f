/*
 * Callback that receives the current volume value as an int.
 */
package com.fenmebex.ykhealthhouse.view;

public interface ThreadCallBack
{
	// 音量变化回调
	public void onCurrentVoice(int current);
}
