/*
 * Forwards custom log events to FNLog2Manager through reflection, so this class holds no
 * compile-time reference to it. The singleton resolves both classes and the manager instance once,
 * when it is constructed. logCustomEvent then packs its three strings into a reflectively created
 * SsjjFNParams and invokes the manager's logCustomEvent(String, SsjjFNParams).
 */
package com.lanvelor.fnsdk.platform;

import com.lanvelor.fnsdk.core.LogUtil;

import java.lang.reflect.Method;

/**
 * <p>
 * 1>提供API
 * <b>
 * 1>logCustomEvent 记录事件
 * </b>
 * </p>
 */
public class YDLogManager {

	private static final String EVENT_NAME_KEY = "eventname";
	private static final String EVENT_VALUE_KEY = "eventvalue";
	private static final String EVENT_KEY = "event";

	private static YDLogManager mInstance = new YDLogManager();

	private Class<?> mLog2ManagerClazz;
	private Class<?> mSsjjFNParamsClazz;
	private Object mInstanceProxy;

	/**
	 * Any lookup failure is swallowed and the fields stay null. Later logCustomEvent calls then
	 * hit a NullPointerException, which their catch blocks print.
	 */
	private YDLogManager() {
		try {
			mLog2ManagerClazz = Class
					.forName("com.lanvelor.fnsdk.core.log2.FNLog2Manager");
			mSsjjFNParamsClazz = Class
					.forName("com.lanvelor.fnsdk.core.SsjjFNParams");
			mInstanceProxy = mLog2ManagerClazz.getMethod("getInstance").invoke(
					null);
		} catch (Throwable t) {
		}
	}

	public static YDLogManager getInstance() {
		return mInstance;
	}

	public void logCustomEvent(String event, String eventName, String eventValue) {
		Object params = getCustomEventParams(event, eventName, eventValue);
		try {
			Method method = mLog2ManagerClazz.getMethod("logCustomEvent",
					String.class, mSsjjFNParamsClazz);
			LogUtil.i("z11111111111111111111111111");
			method.invoke(mInstanceProxy, event, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if SsjjFNParams cannot be created. If a later put fails, it returns the partly
	 * filled object.
	 */
	private Object getCustomEventParams(String event, String eventName,
			String eventValue) {
		Object ssjjFNParams = null;
		try {
			ssjjFNParams = mSsjjFNParamsClazz.newInstance();
			Method method = mSsjjFNParamsClazz
					.getMethod("put", String.class, String.class);
			method.invoke(ssjjFNParams, EVENT_KEY, event);
			method.invoke(ssjjFNParams, EVENT_NAME_KEY, eventName);
			method.invoke(ssjjFNParams, EVENT_VALUE_KEY, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssjjFNParams;
	}

}
