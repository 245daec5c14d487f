package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with the consultants the user has contracted; null when the request failed.
 */
public class ConsultorContractListEvent {
	private HashMap<String, Object> map;

	public ConsultorContractListEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
