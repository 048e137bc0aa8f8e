package com.lanvelor.fnsdk.core;

import android.app.Activity;

/**
 * Base of a channel's special API adapter, which SsjjFNSpecial hands its calls to.
 */
public abstract class SsjjFNSpecialAdapter {

	public void init(Activity act, SsjjFNAdapter adapter) {
		LogUtil.i("special adapter init: " + getClass().getSimpleName());
	}

	public abstract boolean isSurportApi(String name);

	public abstract void invoke(Activity act, String name, SsjjFNParams params, SsjjFNListener listener);

	/**
	 * Same matching as SsjjFNAdapter.isIn: case is ignored and a null name never matches.
	 */
	public static boolean isIn(String name, String... names) {
		return SsjjFNAdapter.isIn(name, names);
	}
}
