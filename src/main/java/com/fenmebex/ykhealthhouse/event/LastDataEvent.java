package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the latest measurements; null when the request failed.
 */
public class LastDataEvent {
	private HashMap<String, Object> map;

	public LastDataEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
