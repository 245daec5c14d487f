package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of the user's collected doctors; null when the request failed.
 */
public class DoctorCollectedEvent {
	private HashMap<String, Object> map;

	public DoctorCollectedEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
