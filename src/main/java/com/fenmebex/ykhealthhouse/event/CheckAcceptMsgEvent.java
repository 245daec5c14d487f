package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with one received message; null when the request failed.
 */
public class CheckAcceptMsgEvent {
	private HashMap<String, Object> map;

	public CheckAcceptMsgEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
