/*
 * Two maps, one of strings and one of objects, that callers fill by key and read back with typed
 * defaults. toJson merges both into one JSON object, and fromJson reads JSON back into the string
 * map only.
 */
package com.lanvelor.fnsdk.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parameters of SDK calls: string entries, and object entries kept apart from them.
 */
public class SsjjFNParams {

	/**
	 * The typed get overloads and fromJson work on this map alone; putObj entries never appear
	 * here.
	 */
	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private final HashMap<String, Object> mObjParams = new HashMap<String, Object>();

	public SsjjFNParams() {
	}

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	/**
	 * Same as put; both names lead to one map.
	 */
	public void add(String key, String value) {
		put(key, value);
	}

	public String get(String key) {
		return mParams.get(key);
	}

	public String get(String key, String defaultValue) {
		String value = mParams.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * A missing key makes parseInt see null, and an unparsable value throws; both return
	 * defaultValue. So "12" gives 12 and "abc" gives the default.
	 */
	public int get(String key, int defaultValue) {
		try {
			return Integer.parseInt(mParams.get(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public long get(String key, long defaultValue) {
		try {
			return Long.parseLong(mParams.get(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public void putObj(String key, Object value) {
		mObjParams.put(key, value);
	}

	public void addObj(String key, Object value) {
		putObj(key, value);
	}

	public Object getObj(String key) {
		return mObjParams.get(key);
	}

	public void clear() {
		mParams.clear();
		mObjParams.clear();
	}

	/**
	 * Object entries go in first and string entries after, so on a shared key the string value
	 * wins.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : mObjParams.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Reads every value back as a string entry.
	 */
	public void fromJson(String jsonStr) {
		try {
			// Invalid JSON fails here before any put, so the map stays unchanged; keys that
			// already exist are overwritten.
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns numbers and nested objects into text, so {"n":5} stores "5", and
				// a round trip loses the object side.
				put(key, json.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return toJson();
	}
}
