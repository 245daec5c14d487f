package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of waiting visit records; null when the request failed.
 */
public class WaitEvent {
	private HashMap<String, Object> map;

	public WaitEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
