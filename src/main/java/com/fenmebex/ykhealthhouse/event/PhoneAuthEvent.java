package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to binding a phone number; null when the request failed.
 */
public class PhoneAuthEvent {
	private HashMap<String, Object> map;

	public PhoneAuthEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
