package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to the app version check; {"statu":"3"} when the request failed.
 */
public class VersionUpdateEvent {
	private HashMap<String, Object> map;

	public VersionUpdateEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
