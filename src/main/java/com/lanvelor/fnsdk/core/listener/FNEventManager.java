/*
 * Keeps a process-wide map from event name to listeners. SsjjFNSDK's addFNEventListener fills it,
 * and notifyAll calls each listener of one name with code 1 and the name as the message.
 */
package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's events (reg, login, pay, create_order...) and the listeners added for each name.
 */
public class FNEventManager {

	private static final FNEventManager instance = new FNEventManager();

	private final HashMap<String, List<SsjjFNListener>> mListeners = new HashMap<String, List<SsjjFNListener>>();

	public static FNEventManager getInstance() {
		return instance;
	}

	private FNEventManager() {
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice per event.
	 */
	public synchronized void addListener(String eventName, SsjjFNListener listener) {
		List<SsjjFNListener> list = mListeners.get(eventName);
		if (list == null) {
			list = new ArrayList<SsjjFNListener>();
			mListeners.put(eventName, list);
		}
		list.add(listener);
	}

	public void notifyAll(String eventName, SsjjFNParams params) {
		List<SsjjFNListener> list;
		synchronized (this) {
			list = mListeners.get(eventName);
			if (list == null) {
				return;
			}
			// The list is copied under the lock so callbacks run outside it and can add listeners
			// without disturbing this loop.
			list = new ArrayList<SsjjFNListener>(list);
		}
		for (SsjjFNListener listener : list) {
			listener.onCallback(1, eventName, params);
		}
	}
}
