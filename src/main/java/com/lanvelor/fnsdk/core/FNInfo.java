package com.lanvelor.fnsdk.core;

import java.util.HashMap;

/**
 * The SDK's info that the start sets: "fngid" game id, "fnpid" platform id.
 */
public class FNInfo {

	/**
	 * Shared by all callers and not synchronised; a key never set reads back as null.
	 */
	private static final HashMap<String, String> sInfo = new HashMap<String, String>();

	public static void setValue(String key, String value) {
		sInfo.put(key, value);
	}

	public static String getValue(String key) {
		return sInfo.get(key);
	}
}
