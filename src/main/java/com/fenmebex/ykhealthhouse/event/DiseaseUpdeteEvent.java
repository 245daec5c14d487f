package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to the disease data version check; {"statu":"3"} when the request failed.
 */
public class DiseaseUpdeteEvent {
	private HashMap<String, Object> map;

	public DiseaseUpdeteEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
