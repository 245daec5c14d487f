package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of received messages; null when the request failed.
 */
public class AcceptFraEvent {
	private HashMap<String, Object> map;

	public AcceptFraEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
