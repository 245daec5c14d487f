package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;

/**
 * Carries the reply with blood sugar chart data; null when the request failed.
 */
public class GetDiabetesChartEvent {
	private HashMap<String, Object> map;

	public GetDiabetesChartEvent(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}
}
