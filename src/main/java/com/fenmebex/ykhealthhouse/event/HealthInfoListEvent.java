package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of news titles; null when the request failed.
 */
public class HealthInfoListEvent {
	private HashMap<String, Object> map;

	public HealthInfoListEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
