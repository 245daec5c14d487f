package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the user's news tags; null when the request failed.
 */
public class HealthInfoTagEvent {
	private HashMap<String, Object> map;

	public HealthInfoTagEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
