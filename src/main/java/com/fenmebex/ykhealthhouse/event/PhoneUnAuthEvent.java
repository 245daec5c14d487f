package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to unbinding a phone number; null when the request failed.
 */
public class PhoneUnAuthEvent {
	private HashMap<String, Object> map;

	public PhoneUnAuthEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
