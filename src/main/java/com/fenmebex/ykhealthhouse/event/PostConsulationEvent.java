package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to posting a consultation (its order number and amount); null when the request failed.
 */
public class PostConsulationEvent {
	private HashMap<String, Object> map;

	public PostConsulationEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
