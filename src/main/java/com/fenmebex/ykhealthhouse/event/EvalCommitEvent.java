package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply to committing a package evaluation; null when the request failed.
 */
public class EvalCommitEvent {
	private HashMap<String, Object> map;

	public EvalCommitEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
