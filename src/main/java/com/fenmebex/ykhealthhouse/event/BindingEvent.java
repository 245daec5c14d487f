package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to a binding request made from a scanned QR code; null when the request failed.
 */
public class BindingEvent {
	private HashMap<String, Object> map;

	public BindingEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
