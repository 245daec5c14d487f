package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with one package; null when the request failed.
 */
public class ComboInfoEvent {
	private HashMap<String, Object> map;

	public ComboInfoEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
