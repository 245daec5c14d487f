package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries one disease's details read from the local disease database; null when the lookup failed.
 */
public class DiseaseInfoEvent {
	private HashMap<String, Object> map;

	public DiseaseInfoEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
