package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a page of signed residents; null when the request failed.
 */
public class ContractListEvent {
	private HashMap<String, Object> map;

	public ContractListEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
