package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of doctors to reserve; null when the request failed.
 */
public class ReservationDocEvent {
	private HashMap<String, Object> map;

	public ReservationDocEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
