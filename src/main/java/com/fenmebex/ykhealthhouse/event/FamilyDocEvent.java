package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of family doctor studios; null when the request failed.
 */
public class FamilyDocEvent {
	private HashMap<String, Object> map;

	public FamilyDocEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
