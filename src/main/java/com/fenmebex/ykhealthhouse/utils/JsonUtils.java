package com.fenmebex.ykhealthhouse.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Converts between JSON text and maps: objects become HashMaps, arrays ArrayLists, and every
 * other value its String form (JSON null becomes null).
 */
public class JsonUtils {

	/**
	 * Parses a JSON object. Null or text that is no JSON object gives an empty map.
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap jsonToMap(String json) {
		if (json == null) {
			return new HashMap<String, Object>();
		}
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			return new HashMap<String, Object>();
		}
	}

	public static String mapTojson(HashMap<String, String> map) {
		return new JSONObject(map).toString();
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		return value.toString();
	}
}
