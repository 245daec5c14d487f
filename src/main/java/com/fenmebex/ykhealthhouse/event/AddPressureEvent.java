package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to saving a blood pressure record; null when the request failed.
 */
public class AddPressureEvent {
	private HashMap<String, Object> map;

	public AddPressureEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
