package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with one consultation and its replies; null when the request failed.
 */
public class AskingDetailEvent {
	private HashMap<String, Object> map;

	public AskingDetailEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
