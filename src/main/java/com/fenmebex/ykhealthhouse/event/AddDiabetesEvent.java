package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to saving a blood sugar record; null when the request failed.
 */
public class AddDiabetesEvent {
	private HashMap<String, Object> map;

	public AddDiabetesEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
