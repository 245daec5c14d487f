package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with one studio's details; null when the request failed.
 */
public class ConsultorInfoEvent {
	private HashMap<String, Object> map;

	public ConsultorInfoEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
