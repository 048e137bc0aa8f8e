/*
 * Declares what every plug-in adapter must provide: an init that takes a listener, a generic
 * invoke by function name, activity lifecycle and result hooks, and calls for users, payment, the
 * float bar and role logging. isIn is the only method with a body. SsjjFNSpecialAdapter.isIn
 * delegates to it, so both kinds of adapter match names the same way.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

/**
 * Base of the plug-in adapters that the SDK loads into a game.
 */
public abstract class SsjjFNAdapter {

	public abstract boolean isSurportFunc(String funcName);

	public abstract void init(Activity activity, SsjjFNInitListener listener);

	/**
	 * Generic entry for calls that have no method of their own. funcName picks the action, params
	 * carries its strings and objects, and listener gets the result through onCallback. The
	 * returned boolean is the implementation's own answer about the call.
	 */
	public abstract boolean invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener);

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onRestart();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void exit(SsjjFNExitListener listener);

	public abstract void logLoginFinish(String uid);

	public abstract void hideFloatBar(Activity activity);

	public abstract void showFloatBar(Activity activity);

	public abstract void setUserListener(SsjjFNUserListener listener);

	public abstract void setOauthData(Activity activity, String data);

	public abstract void showUserCenter(Activity activity);

	public abstract void showGameCenter(Activity activity);

	public abstract void showBBS(Activity activity);

	public abstract void pay(Activity activity, SsjjFNProduct productInfo, SsjjFNPayListener listener);

	public abstract void login(Activity activity);

	public abstract void switchUser(Activity activity);

	public abstract void logout(Activity activity);

	public abstract void logCreateRole(String roleId, String roleName, String serverId, String serverName);

	public abstract void logSelectServer(String roleLevel, String userName, String serverId);

	public abstract void logRoleLevel(String roleLevel, String serverId);

	public abstract void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName);

	public abstract void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener);

	public abstract void showPlatformExitDialog(SsjjFNExitDialogListener listener);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onNewIntent(Intent intent);

	public abstract void share(Activity activity);

	/**
	 * Whether name equals one of names, ignoring case; false for null.
	 */
	public static boolean isIn(String name, String... names) {
		// A null name matches nothing, so callers need no null check of their own.
		if (name == null) {
			return false;
		}
		// Linear scan; with no names given the loop never runs and the result is false. For
		// example, isIn("PAY", "login", "pay") matches on the second entry and returns true.
		for (String n : names) {
			// equalsIgnoreCase returns false for a null argument, so null entries in names are
			// skipped instead of throwing.
			if (name.equalsIgnoreCase(n)) {
				return true;
			}
		}
		return false;
	}
}
