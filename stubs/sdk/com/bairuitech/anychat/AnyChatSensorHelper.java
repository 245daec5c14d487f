/*
 * Stand-in for the AnyChat SDK (com.bairuitech.anychat): the orientation sensor helper (it turns
 * the local video with the device). Only records whether it is on.
 */
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {

	private boolean active;

	public void InitSensor(Context context) {
		active = true;
	}

	public void DestroySensor() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}
}
