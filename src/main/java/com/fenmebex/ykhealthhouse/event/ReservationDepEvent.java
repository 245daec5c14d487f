package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a hospital's departments; null when the request failed.
 */
public class ReservationDepEvent {
	private HashMap<String, Object> map;

	public ReservationDepEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
