package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of hospitals; null when the request failed.
 */
public class ReservationHosEvent {
	private HashMap<String, Object> map;

	public ReservationHosEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
