package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the order made for a package; null when the request failed.
 */
public class GetOrderEvent {
	private HashMap<String, Object> map;

	public GetOrderEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
