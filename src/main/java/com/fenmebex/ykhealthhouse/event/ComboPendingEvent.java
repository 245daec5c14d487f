package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the user's signed packages of one status; null when the request failed.
 */
public class ComboPendingEvent {
	private HashMap<String, Object> map;

	public ComboPendingEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
