package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the list of all consultants; null when the request failed.
 */
public class ConsultorListEvent {
	private HashMap<String, Object> map;

	public ConsultorListEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
