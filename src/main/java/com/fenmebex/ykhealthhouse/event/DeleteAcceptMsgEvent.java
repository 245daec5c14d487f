package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to deleting received messages; null when the request failed.
 */
public class DeleteAcceptMsgEvent {
	private HashMap<String, Object> map;

	public DeleteAcceptMsgEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
