package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with a studio's evaluations and the user's own; null when the request failed.
 */
public class EvalInfoEvent {
	private HashMap<String, Object> map;

	public EvalInfoEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
