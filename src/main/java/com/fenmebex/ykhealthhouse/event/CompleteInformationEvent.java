package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to updating a person's member information; null when the request failed.
 */
public class CompleteInformationEvent {
	private HashMap<String, Object> map;

	public CompleteInformationEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
