package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of studios; null when the request failed.
 */
public class ChooseAdministratorEvent {
	private HashMap<String, Object> map;

	public ChooseAdministratorEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
