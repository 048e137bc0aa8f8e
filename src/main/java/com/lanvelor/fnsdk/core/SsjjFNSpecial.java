package com.lanvelor.fnsdk.core;

import android.app.Activity;

/**
 * Entry of a channel's special APIs: hands each call to the special adapter that the start gives
 * it.
 */
public class SsjjFNSpecial {

	private static final SsjjFNSpecial instance = new SsjjFNSpecial();

	private SsjjFNSpecialAdapter mAdapter;

	public static SsjjFNSpecial getInstance() {
		return instance;
	}

	private SsjjFNSpecial() {
	}

	/**
	 * Initialises the channel's special adapter with the SDK adapter and hands it every later call.
	 */
	public void init(Activity act, SsjjFNSpecialAdapter specialAdapter, SsjjFNAdapter adapter) {
		// The adapter is kept only after its init returns; if init throws, calls still go to the
		// previous adapter or to none.
		specialAdapter.init(act, adapter);
		mAdapter = specialAdapter;
	}

	public boolean isSurportApi(String name) {
		return mAdapter != null && mAdapter.isSurportApi(name);
	}

	public void invoke(Activity act, String name, SsjjFNParams params, SsjjFNListener listener) {
		// Before init, a call is only logged and its listener is never called.
		if (mAdapter == null) {
			LogUtil.e("no special adapter for " + name);
			return;
		}
		mAdapter.invoke(act, name, params, listener);
	}
}
