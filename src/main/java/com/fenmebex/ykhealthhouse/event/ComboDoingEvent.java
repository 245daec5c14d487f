package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a signed package in service and its details; null when the request failed.
 */
public class ComboDoingEvent {
	private HashMap<String, Object> map;

	public ComboDoingEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
