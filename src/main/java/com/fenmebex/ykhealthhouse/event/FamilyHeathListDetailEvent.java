package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a family member's health record details; null when the request failed.
 */
public class FamilyHeathListDetailEvent {
	private HashMap<String, Object> map;

	public FamilyHeathListDetailEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
