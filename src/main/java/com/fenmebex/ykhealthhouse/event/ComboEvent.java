package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the list of packages; null when the request failed.
 */
public class ComboEvent {
	private HashMap<String, Object> map;

	public ComboEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
