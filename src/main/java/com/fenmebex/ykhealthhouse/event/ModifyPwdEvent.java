package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to changing the password; null when the request failed.
 */
public class ModifyPwdEvent {
	private HashMap<String, Object> map;

	public ModifyPwdEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
