package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of sent messages; null when the request failed.
 */
public class SendFraEvent {
	private HashMap<String, Object> map;

	public SendFraEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
