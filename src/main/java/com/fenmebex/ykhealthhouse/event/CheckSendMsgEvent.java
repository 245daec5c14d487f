package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with one sent message; null when the request failed.
 */
public class CheckSendMsgEvent {
	private HashMap<String, Object> map;

	public CheckSendMsgEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
