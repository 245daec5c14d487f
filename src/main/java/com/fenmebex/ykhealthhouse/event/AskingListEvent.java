package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of consultations; null when the request failed.
 */
public class AskingListEvent {
	private HashMap<String, Object> map;

	public AskingListEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
