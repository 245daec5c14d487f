package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to deleting sent messages; null when the request failed.
 */
public class DeleteSendMsgEvent {
	private HashMap<String, Object> map;

	public DeleteSendMsgEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
