package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the user's family members; null when the request failed.
 */
public class FamilyListEvent {
	private HashMap<String, Object> map;

	public FamilyListEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
