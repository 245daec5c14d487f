package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of the user's video reservations; null when the request failed.
 */
public class FamilyDoctorOrderVideoEvent {
	private HashMap<String, Object> map;

	public FamilyDoctorOrderVideoEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
