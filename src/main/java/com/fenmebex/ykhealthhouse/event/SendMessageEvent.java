package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to sending or saving a message; null when the request failed.
 */
public class SendMessageEvent {
	private HashMap<String, Object> map;

	public SendMessageEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
