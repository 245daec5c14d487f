package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the consultants the user subscribes to; null when the request failed.
 */
public class ConsultorSubscribeListEvent {
	private HashMap<String, Object> map;

	public ConsultorSubscribeListEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
