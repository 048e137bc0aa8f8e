package com.lanvelor.fnsdk.core;

import android.util.Log;

/**
 * The SDK's log, written to the device log under one tag.
 */
public class LogUtil {

	public static final String TAG = "fnsdk";

	public static void i(String msg) {
		// The concatenation logs a null msg as the text "null".
		Log.i(TAG, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}
}
