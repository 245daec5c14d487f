package com.fenmebex.ykhealthhouse.event;

import java.util.HashMap;
import java.util.List;

/**
 * Carries the rows found by a search of the local disease database; null when the search failed.
 */
public class DiseaseSerachResultEvent {
	private List<HashMap<String, Object>> list;

	public DiseaseSerachResultEvent(List<HashMap<String, Object>> list) {
		this.list = list;
	}

	public List<HashMap<String, Object>> getList() {
		return list;
	}
}
