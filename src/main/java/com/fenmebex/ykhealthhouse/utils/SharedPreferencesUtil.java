package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmebex.ykhealthhouse.application.AppApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's settings and login state, all in one preferences file. A list of maps (the managed
 * accounts) is kept as JSON text under its key.
 */
public class SharedPreferencesUtil {

	public static final String PREFERENCES_NAME = "com.fenmebex.ykhealthhouse";

	private SharedPreferences preferences;

	/**
	 * Uses the application context, for places that have no Context at hand.
	 */
	public SharedPreferencesUtil() {
		this(AppApplication.getContext());
	}

	private SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Every call gives a small wrapper over the same preferences file, so values written through
	 * one are seen by all.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	/**
	 * Stores a string; a null value removes the key.
	 */
	public void addOrModify(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void addOrModifyInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * Stores the list as a JSON array of objects, one per map. A null value is written as JSON
	 * null and read back as null.
	 */
	public void addOrModifyListMap(String key, List<Map<String, String>> list) {
		JSONArray array = new JSONArray();
		for (Map<String, String> map : list) {
			array.put(new JSONObject(map));
		}
		preferences.edit().putString(key, array.toString()).commit();
	}

	/**
	 * Reads a list stored by addOrModifyListMap. Returns null when nothing is stored under the
	 * key or the text is no such list.
	 */
	public List<Map<String, String>> getListMap(String key) {
		String json = preferences.getString(key, null);
		if (json == null) {
			return null;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String name = keys.next();
					map.put(name, object.isNull(name) ? null : object.getString(name));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			return null;
		}
		return list;
	}

	public void deleteItem(String key) {
		preferences.edit().remove(key).commit();
	}
}
