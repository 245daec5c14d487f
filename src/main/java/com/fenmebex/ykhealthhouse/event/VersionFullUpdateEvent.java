package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to the full version check (app and disease data); {"statu":"3"} when the request failed.
 */
public class VersionFullUpdateEvent {
	private HashMap<String, Object> map;

	public VersionFullUpdateEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
