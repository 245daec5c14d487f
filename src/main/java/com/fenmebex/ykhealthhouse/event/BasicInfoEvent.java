package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the user's profile; null when the request failed.
 */
public class BasicInfoEvent {
	private HashMap<String, Object> map;

	public BasicInfoEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
