package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to deleting system messages; null when the request failed.
 */
public class DeleteSystemMsgEvent {
	private HashMap<String, Object> map;

	public DeleteSystemMsgEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
