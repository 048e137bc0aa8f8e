package com.lanvelor.fnsdk.core;

/**
 * Result callback of every SDK and plug-in call.
 */
public interface SsjjFNListener {
	/**
	 * FNEventManager calls this with code 1 and the event name as msg.
	 */
	void onCallback(int code, String msg, SsjjFNParams params);
}
