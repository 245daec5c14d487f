package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of blood sugar records; null when the request failed.
 */
public class GetDiabetesEvent {
	private HashMap<String, Object> map;

	public GetDiabetesEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
