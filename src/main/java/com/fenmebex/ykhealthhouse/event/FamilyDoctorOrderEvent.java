package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of the user's reservations; null when the request failed.
 */
public class FamilyDoctorOrderEvent {
	private HashMap<String, Object> map;

	public FamilyDoctorOrderEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
