package com.lanvelor.fnsdk.core.log2;

import android.content.Context;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNParams;

/**
 * Log 2.0: each record is written as one line to the device log. The data server that would
 * collect them is not part of this project.
 */
public class FNLog2Manager {

	private static final FNLog2Manager instance = new FNLog2Manager();

	/**
	 * volatile, so the flag set by initStart is seen on other threads.
	 */
	private volatile boolean mEnable;

	public static FNLog2Manager getInstance() {
		return instance;
	}

	private FNLog2Manager() {
	}

	public void initStart(Context context) {
		// Only isEnableLog2 reads this flag; log() writes records whether it is set or not.
		mEnable = true;
		log("start", "package:" + context.getPackageName());
	}

	public boolean isEnableLog2() {
		return mEnable;
	}

	public void logRegister(String uid, String username) {
		log("register", "uid:" + uid + "|username:" + username);
	}

	public void logCustomEvent(String event, SsjjFNParams params) {
		// A null params prints as "null".
		log(event, "" + params);
	}

	private void log(String event, String data) {
		LogUtil.i("log2 [" + event + "] project:" + ChannelEnv.projectId + " " + data);
	}
}
