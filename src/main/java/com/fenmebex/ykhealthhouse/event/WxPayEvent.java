package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to a WeChat payment request for an order; null when the request failed.
 */
public class WxPayEvent {
	private HashMap<String, Object> map;

	public WxPayEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
