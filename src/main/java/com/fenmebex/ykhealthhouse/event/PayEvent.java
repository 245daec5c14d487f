package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to a UnionPay payment request for an order; null when the request failed.
 */
public class PayEvent {
	private HashMap<String, Object> map;

	public PayEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
