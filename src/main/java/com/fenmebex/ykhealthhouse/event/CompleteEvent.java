package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of completed visit records; null when the request failed.
 */
public class CompleteEvent {
	private HashMap<String, Object> map;

	public CompleteEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
