/* Stand-in for Tencent's GDTAction conversion SDK, an ad service that is not rebuilt here: each call is written to the device log. */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

	private static final String TAG = "GDTAction";

	public static void init(Context context, String actionSetId, String secretKey) {
		Log.i(TAG, "init " + actionSetId);
	}

	public static void logAction(String actionType) {
		Log.i(TAG, "logAction " + actionType);
	}

	public static void logAction(String actionType, JSONObject actionParam) {
		Log.i(TAG, "logAction " + actionType + " " + actionParam);
	}

	public static void setUserUniqueId(String userId) {
		Log.i(TAG, "setUserUniqueId " + userId);
	}
}
