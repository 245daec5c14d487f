package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of health guidances; null when the request failed.
 */
public class HealthGuideListEvent {
	private HashMap<String, Object> map;

	public HealthGuideListEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
