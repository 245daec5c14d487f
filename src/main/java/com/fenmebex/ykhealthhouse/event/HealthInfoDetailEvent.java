package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with one news item's content; null when the request failed.
 */
public class HealthInfoDetailEvent {
	private HashMap<String, Object> map;

	public HealthInfoDetailEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
