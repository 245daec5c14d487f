package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of system messages; null when the request failed.
 */
public class SystemFraEvent {
	private HashMap<String, Object> map;

	public SystemFraEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
