/*
 * Wraps the recorder, player and speech-recognition singletons behind SDK-style methods that each
 * take a params object and an optional listener, report an immediate result code (0 success, 1
 * failure) and, for status queries, also return a string. Recording and playback events reach
 * listeners installed by setRecordVoiceListener and setPlayVoiceListener, which turn each event
 * into a CODE_ON_* code with a params payload. While recording, an optional Timer polls the
 * amplitude and posts ticks to the main thread. The timer is cancelled before each new recording
 * and on timeout, success, fail or cancel events, so the field holds at most one poll timer.
 */
package com.lanvelor.fnsdk.tool.fnsound.impl;

import android.os.Handler;
import android.os.Looper;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/** 录音/播放/语音转文字功能 */
public class SoundMgr {

	/**
	 * Event codes for recording and playback listeners, separate from the 0/1 codes of direct
	 * results; CODE_ON_COMPLETION is shared by finished recordings and finished playback, and
	 * CODE_ON_STOP is sent only by playback.
	 */
	private static final int CODE_ON_START = 10;
	private static final int CODE_ON_RECORDING = 11;
	private static final int CODE_ON_COMPLETION = 12;
	private static final int CODE_ON_FAIL = 13;
	private static final int CODE_ON_CANCEL = 14;
	private static final int CODE_ON_TIMEOUT = 15;
	private static final int CODE_ON_STOP = 16;

	/**
	 * Each construction passes its keys to the one shared SpeechToText instance rather than to a
	 * per-object recognizer.
	 */
	public SoundMgr(String apiKey, String secretKey) {
		SpeechToText.getInstance().init(apiKey, secretKey);
	}

	/** 语音转文字 */
	public void baiduSpeechToText(SsjjFNParams param, final SsjjFNListener callback) {
		// Defaults are an empty path, AMR format and an 8000 Hz rate, forwarded unchanged to the
		// recognizer.
		String voicePath = param.get("voicePath", "");
		String format = param.get("format", "amr");
		int rate = param.get("rate", 8000);

		SpeechToText.getInstance().speechToText(voicePath, format, rate, new SsjjFNListener() {
			@Override
			public void onCallback(int code, String msg, SsjjFNParams params) {
				// On recognition failure SpeechToText sends empty params, so data is null here and
				// the listener gets an empty "text" with the failure code and message passed
				// through.
				String data = params.get("result");

				SsjjFNParams ret = new SsjjFNParams();
				if (data == null) {
					data = "";
				} else {
					data = data.trim();
				}

				// Drops a single trailing full-width or ASCII comma, e.g. "ab," becomes "ab"; a
				// lone "," is kept because the length must exceed 1.
				if (data.length() > 1 && (data.charAt(data.length() - 1) == '，' || data.charAt(data.length() - 1) == ',')) {
					data = data.substring(0, data.length() - 1);
				}
				ret.put("text", data);
				if (callback != null) {
					callback.onCallback(code, msg, ret);
				}
			}
		});
	}
	/** 开始录制语音 */
	public void startRecordVoice(SsjjFNParams param, final SsjjFNListener callback) {
		String savePath = param.get("savePath", "");
		// The default of 30000 ms is handed to the recorder together with the path.
		int timeOutMs = param.get("timeOutMs", 30000);

		// An empty savePath starts nothing and reports code 1; with a null callback that case is
		// silent.
		if (savePath != null && !savePath.isEmpty()) {
			AudioRecorder.getInstance().record(savePath, timeOutMs);

			// Zero or negative (the default -1) disables amplitude polling; amplitudeMaxLevel is
			// final so the timer task can read it, and with -1 the ticks write no new
			// amplitudeLevel.
			int getAmplitudePeriod = param.get("getAmplitudePeriod", -1);
			final int amplitudeMaxLevel = param.get("amplitudeMaxLevel", -1);
			cancelTimer(); // a previous recording's timer
			if (getAmplitudePeriod > 0) {
				// A fresh Timer per recording, since a cancelled Timer cannot schedule again; the
				// first tick comes after 30 ms, then one every getAmplitudePeriod ms at fixed
				// delay.
				timerForGetAmplitude = new Timer();
				// The timer thread only posts to the main looper, so the listener is invoked on
				// the main thread. It also re-checks isRecording there, because recording may have
				// ended between the tick and the post; then the timer stops, even with no listener.
				timerForGetAmplitude.schedule(new TimerTask() {
					@Override
					public void run() {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// With no listener but recording still active, the tick does
								// nothing and the timer keeps running.
								if (recordVoiceListener != null && AudioRecorder.getInstance().isRecording()) {
									int amplitude = AudioRecorder.getInstance().getAmplitude();
									SsjjFNParams data = getAmplitudeParams(amplitude, amplitudeMaxLevel);
									recordVoiceListener.onCallback(CODE_ON_RECORDING, "onRecording", data);
								} else if (!AudioRecorder.getInstance().isRecording()) {
									cancelTimer();
								}
							}
						});
					}
				}, 30L, getAmplitudePeriod);
			}

			// Success is reported as soon as record is called; the real start or failure arrives
			// later through the listener set by setRecordVoiceListener.
			if (callback != null) {
				callback.onCallback(0, "succ", null);
			}

		} else if (callback != null) {
			callback.onCallback(1, "savePath参数为空", null);
		}
	}
	/** 停止录制语音 */
	public void stopRecordVoice(SsjjFNParams param, SsjjFNListener callback) {
		// The result code is always 0 here and does not reflect whether anything was being
		// recorded.
		AudioRecorder.getInstance().stop();
		if (callback != null) {
			callback.onCallback(0, "succ", null);
		}
	}

	/** 完成录制语音 */
	public void finishRecordVoice(SsjjFNParams param, SsjjFNListener callback) {
		AudioRecorder.getInstance().finish();
		if (callback != null) {
			callback.onCallback(0, "succ", null);
		}
	}

	/** 取消录制语音 */
	public void cancelRecordVoice(SsjjFNParams param, SsjjFNListener callback) {
		AudioRecorder.getInstance().cancel();
		if (callback != null) {
			callback.onCallback(0, "succ", null);
		}
	}
	/** 获取语音振幅 */
	public String getRecordVoiceAmplitude(SsjjFNParams param, SsjjFNListener callback) {
		// The amplitude is read on the calling thread, handed to the callback in the shared params
		// object and also returned as a decimal string.
		int ret = AudioRecorder.getInstance().getAmplitude();
		if (callback != null) {
			// Passing -1 updates only "amplitude", so an "amplitudeLevel" written by an earlier
			// poll tick remains in the returned object.
			callback.onCallback(0, "succ", getAmplitudeParams(ret, -1));
		}
		return "" + ret;
	}

	/**
	 * One params object reused for every amplitude report; all receivers get the same instance,
	 * whose values each later call overwrites.
	 */
	private SsjjFNParams amplitudeParams;

	private SsjjFNParams getAmplitudeParams(int amplitude, int amplitudeMaxLevel) {
		if (amplitudeParams == null) {
			amplitudeParams = new SsjjFNParams();
		}

		// The level scales against 32767 with integer division, e.g. amplitude 16384 and max level
		// 10 give 163840 / 32767 = 5, while amplitude 32767 gives exactly the max level.
		amplitudeParams.putObj("amplitude", amplitude);

		// A negative or absent level leaves any earlier "amplitudeLevel" in the shared params object
		// untouched.
		if (amplitudeMaxLevel >= 0) {
			// 将振幅值转换为对应的level值
			amplitudeParams.putObj("amplitudeLevel", amplitude * amplitudeMaxLevel / 32767);
		}

		return amplitudeParams;
	}

	/** 是否正在录制语音 */
	public String isRecordingVoice(SsjjFNParams param, SsjjFNListener callback) {
		// Callback code 0 means recording and 1 means idle; the return value is "true" or "false".
		boolean ret = AudioRecorder.getInstance().isRecording();
		if (callback != null) {
			callback.onCallback(ret ? 0 : 1, "", null);
		}
		return "" + ret;
	}

	/** 获取当前正在录制的语音文件路径 */
	public String getRecordingSavePath(SsjjFNParams param, SsjjFNListener callback) {
		if (callback != null) {
			callback.onCallback(0, "succ", null);
		}
		// The callback always gets 0 with no data; the path is delivered only as the return value.
		return AudioRecorder.getInstance().getSavePath();
	}

	/**
	 * Read at each recorder event and poll tick rather than captured, so a later
	 * setRecordVoiceListener call redirects all further events; being public, it can also be
	 * reassigned directly.
	 */
	public SsjjFNListener recordVoiceListener;
	private Timer timerForGetAmplitude;
	/**
	 * Bound to the main looper at construction, so SoundMgr can be built on any thread while poll
	 * ticks still run on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 设置录制语音的监听 */
	public void setRecordVoiceListener(SsjjFNParams param, final SsjjFNListener callback) {
		recordVoiceListener = callback;

		// Replaces any earlier recorder listener; the adapter reads the field, not the callback
		// parameter.
		AudioRecorder.getInstance().setListener(new AudioRecorder.AudioRecorderListener() {
			@Override
			public void onTimeOut(String savePath, long duration, int maxTime) {
				checkListener(recordVoiceListener);
				// Timeout, success, fail and cancel stop amplitude polling; onStart leaves it
				// running.
				cancelTimer();
				if (recordVoiceListener != null) {
					SsjjFNParams param = new SsjjFNParams();
					param.put("savePath", savePath);
					// Duration and maxTime are sent as decimal strings, not numbers.
					param.put("duration", "" + duration);
					param.put("maxTime", "" + maxTime);

					recordVoiceListener.onCallback(CODE_ON_TIMEOUT, "onTimeOut", param);
				}
			}

			@Override
			public void onSucc(String savePath, long duration) {
				checkListener(recordVoiceListener);
				cancelTimer();
				if (recordVoiceListener != null) {
					SsjjFNParams param = new SsjjFNParams();
					param.put("savePath", savePath);
					param.put("duration", "" + duration);

					recordVoiceListener.onCallback(CODE_ON_COMPLETION, "onCompletion", param);
				}
			}

			@Override
			public void onStart() {
				checkListener(recordVoiceListener);
				if (recordVoiceListener != null) {
					SsjjFNParams param = new SsjjFNParams();
					// The path is read back from the recorder at event time, not taken from
					// startRecordVoice's argument.
					param.put("savePath", AudioRecorder.getInstance().getSavePath());

					recordVoiceListener.onCallback(CODE_ON_START, "onStart", param);
				}
			}

			@Override
			public void onFail() {
				checkListener(recordVoiceListener);
				cancelTimer();
				if (recordVoiceListener != null) {
					SsjjFNParams param = new SsjjFNParams();
					param.put("savePath", AudioRecorder.getInstance().getSavePath());

					recordVoiceListener.onCallback(CODE_ON_FAIL, "onFail", param);
				}
			}

			@Override
			public void onCancel() {
				checkListener(recordVoiceListener);
				cancelTimer();
				if (recordVoiceListener != null) {
					SsjjFNParams param = new SsjjFNParams();
					param.put("savePath", AudioRecorder.getInstance().getSavePath());

					recordVoiceListener.onCallback(CODE_ON_CANCEL, "onCancel", param);
				}
			}
		});
	}

	/** 播放本地语音文件 */
	public void startPlayVoice(SsjjFNParams param, SsjjFNListener callback) {
		String voicePath = param.get("voicePath", "");

		if (voicePath != null && !voicePath.isEmpty()) {
			// Existence is checked first, so a missing file yields code 1 with the path in the
			// message and the player is never called.
			File f = new File(voicePath);
			if (!f.exists()) {
				if (callback != null) {
					callback.onCallback(1, "文件不存在：" + voicePath, null);
				}
			} else {
				// Code 0 means play was called, not that playback began; start and failure arrive
				// via setPlayVoiceListener.
				AudioPlayer.getInstance().play(voicePath);
				if (callback != null) {
					callback.onCallback(0, "succ", null);
				}
			}

		} else if (callback != null) {
			callback.onCallback(1, "voicePath参数为空", null);
		}
	}

	/** 停止播放语音 */
	public void stopPlayVoice(SsjjFNParams param, SsjjFNListener callback) {
		AudioPlayer.getInstance().stop();
		if (callback != null) {
			callback.onCallback(0, "succ", null);
		}
	}

	/** 获取当前正在播放的录音文件路径 */
	public String getPlayingVoicePath(SsjjFNParams param, SsjjFNListener callback) {
		String ret = AudioPlayer.getInstance().getAudioFile();
		// A null player path becomes empty in both the callback's "playingVoicePath" and the
		// return value.
		if (ret == null) {
			ret = "";
		}

		if (callback != null) {
			SsjjFNParams data = new SsjjFNParams();
			data.put("playingVoicePath", ret);

			callback.onCallback(0, "", data);
		}

		return ret;
	}

	/** 是否正在播放录音 */
	public String isPlayingVoice(SsjjFNParams param, SsjjFNListener callback) {
		boolean ret = AudioPlayer.getInstance().isPlaying();
		if (callback != null) {
			callback.onCallback(ret ? 0 : 1, "", null);
		}
		return "" + ret;
	}

	/** 设置播放语音的监听 */
	public void setPlayVoiceListener(SsjjFNParams param, final SsjjFNListener callback) {
		// The callback is captured by the adapter, not kept in a field, so each call just replaces
		// the player's listener; every event reports the player's current file as "voicePath".
		AudioPlayer.getInstance().setListener(new AudioPlayer.AudioPlayerListener() {
			@Override
			public void onStop() {
				checkListener(callback);
				if (callback != null) {
					SsjjFNParams param = new SsjjFNParams();
					param.put("voicePath", AudioPlayer.getInstance().getAudioFile());

					callback.onCallback(CODE_ON_STOP, "onStop", param);
				}
			}

			@Override
			public void onCompletion() {
				checkListener(callback);
				if (callback != null) {
					SsjjFNParams param = new SsjjFNParams();
					param.put("voicePath", AudioPlayer.getInstance().getAudioFile());

					callback.onCallback(CODE_ON_COMPLETION, "onCompletion", param);
				}
			}

			@Override
			public void onFail() {
				checkListener(callback);
				if (callback != null) {
					SsjjFNParams param = new SsjjFNParams();
					param.put("voicePath", AudioPlayer.getInstance().getAudioFile());

					callback.onCallback(CODE_ON_FAIL, "onFail", param);
				}
			}

			@Override
			public void onStart() {
				checkListener(callback);
				if (callback != null) {
					SsjjFNParams param = new SsjjFNParams();
					param.put("voicePath", AudioPlayer.getInstance().getAudioFile());

					callback.onCallback(CODE_ON_START, "onStart", param);
				}
			}
		});
	}

	/**
	 * Only logs the listener and the current thread, tracing which thread each recorder or player
	 * event arrives on.
	 */
	private static void checkListener(SsjjFNListener listener) {
		LogUtil.i("check listener is " + listener + ", onThread: " + Thread.currentThread());
	}

	/** 取消timer */
	private void cancelTimer() {
		if (timerForGetAmplitude != null) {
			timerForGetAmplitude.cancel();
			// Clearing the field makes repeated calls no-ops, which matters because both poll
			// ticks and recorder events call this.
			timerForGetAmplitude = null;
		}
	}
}
