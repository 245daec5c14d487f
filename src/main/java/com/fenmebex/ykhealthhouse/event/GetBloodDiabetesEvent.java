package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with blood pressure and blood sugar records; null when the request failed.
 */
public class GetBloodDiabetesEvent {
	private HashMap<String, Object> map;

	public GetBloodDiabetesEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
