package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to submitting the information for a studio concern; null when the request failed.
 */
public class BindingInfoEvent {
	private HashMap<String, Object> map;

	public BindingInfoEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
