package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;
import java.util.List;

/**
 * Carries the rows of test data made by TestService.
 */
public class TestEvent {
	private List<HashMap<String, Object>> list;

	public TestEvent(List<HashMap<String, Object>> list) {
		this.list = list;
	}

	public List<HashMap<String, Object>> getList() {
		return list;
	}
}
