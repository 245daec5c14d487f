package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to sending an SMS verification code (with its sessionId); null when the request failed.
 */
public class BindCodeEvent {
	private HashMap<String, Object> map;

	public BindCodeEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
