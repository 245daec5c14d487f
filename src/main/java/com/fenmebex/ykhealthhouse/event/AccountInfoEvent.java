package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to saving the user's profile; null when the request failed.
 */
public class AccountInfoEvent {
	private HashMap<String, Object> map;

	public AccountInfoEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
