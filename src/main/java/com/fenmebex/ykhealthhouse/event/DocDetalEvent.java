package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a doctor's details and schedule; null when the request failed.
 */
public class DocDetalEvent {
	private HashMap<String, Object> map;

	public DocDetalEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
