package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of draft messages; null when the request failed.
 */
public class DraftFraEvent {
	private HashMap<String, Object> map;

	public DraftFraEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
