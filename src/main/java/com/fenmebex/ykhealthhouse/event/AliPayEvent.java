package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to an Alipay payment request for an order; null when the request failed.
 */
public class AliPayEvent {
	private HashMap<String, Object> map;

	public AliPayEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
