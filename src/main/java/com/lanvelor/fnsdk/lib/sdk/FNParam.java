package com.lanvelor.fnsdk.lib.sdk;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A string map, as the game hands product info in.
 */
public class FNParam {

	private final HashMap<String, String> mParams = new HashMap<String, String>();

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	public String toJson() {
		// Every value becomes a JSON string, so price 6 is written as "6".
		return new JSONObject(mParams).toString();
	}
}
