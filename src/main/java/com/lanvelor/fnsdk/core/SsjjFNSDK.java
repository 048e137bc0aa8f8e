package com.lanvelor.fnsdk.core;

import android.app.Activity;

import com.lanvelor.fnsdk.core.listener.FNEventManager;

/**
 * The SDK's own calls that the plug-ins make.
 */
public class SsjjFNSDK {

	private static final SsjjFNSDK instance = new SsjjFNSDK();

	public static SsjjFNSDK getInstance() {
		return instance;
	}

	private SsjjFNSDK() {
	}

	/**
	 * "addFNEventListener": listens to each event named in "eventName", split on "|".
	 */
	public boolean invoke(Activity act, String funcName, SsjjFNParams params, SsjjFNListener listener) {
		// Only this function name is handled; any other name, or null params, returns false.
		if ("addFNEventListener".equalsIgnoreCase(funcName) && params != null) {
			// "reg|pay" adds the listener under both names. A missing eventName still adds it
			// once, under the empty name.
			for (String eventName : params.get("eventName", "").split("\\|")) {
				FNEventManager.getInstance().addListener(eventName, listener);
			}
			return true;
		}
		return false;
	}
}
