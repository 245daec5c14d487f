package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to adding a reply to a consultation; null when the request failed.
 */
public class ContinueAskingEvent {
	private HashMap<String, Object> map;

	public ContinueAskingEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
