package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to checking an SMS verification code; null when the request failed.
 */
public class VerifyCodeEvent {
	private HashMap<String, Object> map;

	public VerifyCodeEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
