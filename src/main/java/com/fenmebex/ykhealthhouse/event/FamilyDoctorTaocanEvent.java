package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of the user's signed packages; null when the request failed.
 */
public class FamilyDoctorTaocanEvent {
	private HashMap<String, Object> map;

	public FamilyDoctorTaocanEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
