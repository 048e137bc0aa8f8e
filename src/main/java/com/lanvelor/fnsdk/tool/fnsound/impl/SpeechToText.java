/*
 * A single eagerly created instance adapts the recognizer to SDK listeners: init forwards the
 * keys, and both speechToText overloads report code 0 with a "result" param on success, or code 1
 * with the error as message and empty params on failure.
 */
package com.lanvelor.fnsdk.tool.fnsound.impl;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

public class SpeechToText {
	
	private static SpeechToText instance = new SpeechToText();
	
	public static SpeechToText getInstance() {
		return instance;
	}
	
	private SpeechToText() {}
	
	public void init(String apiKey, String secretKey) {
		BDSpeechRecognition.getInstance().init(apiKey, secretKey);
	}
	
	public void speechToText(String filePath, final SsjjFNListener listener) {
		String format = "amr";
		// These defaults match the ones SoundMgr applies: AMR at 8000 Hz.
		int rate = 8000;
		
		speechToText(filePath, format, rate, listener);
	}
	
	public void speechToText(String filePath, String format, int rate, final SsjjFNListener listener) {
		
		BDSpeechRecognition.getInstance().recognize(filePath, format, rate, new BDSpeechRecognition.BDSpeechRecognitionListener() {
			@Override
			public void onSuccess(String result) {
				if (listener != null) {
					SsjjFNParams data = new SsjjFNParams();
					data.put("result", result);
					listener.onCallback(0, "转换成功", data);
				}
			}

			@Override
			public void onFail(String error) {
				if (listener != null) {
					listener.onCallback(1, error, new SsjjFNParams());
				}
			}
		});
	}
}
