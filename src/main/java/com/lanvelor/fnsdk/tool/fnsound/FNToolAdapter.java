/*
 * Plugin adapter that exposes voice recording, playback, voice-file management and speech-to-text
 * by name through invoke. init stores the activity, then on the UI thread builds a SoundMgr with
 * the configured keys and initializes AudioFileMgr. invoke posts the recording, playback and
 * speech-to-text functions to the UI thread, where they delegate to that SoundMgr. The file-path
 * and cleanup functions run on the caller's thread against AudioFileMgr. The remaining lifecycle
 * and platform hooks do nothing, only log, or store the uid or activity.
 */
package com.lanvelor.fnsdk.tool.fnsound;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.tool.fnsound.impl.AudioFileMgr;
import com.lanvelor.fnsdk.tool.fnsound.impl.SoundMgr;

public class FNToolAdapter extends SsjjFNAdapter {

	/**
	 * Function names dispatched by invoke, which compares each of them case-insensitively.
	 */
	private static final String FUNC_setCallbackRecordVoice = "setCallbackRecordVoice";
	private static final String FUNC_startRecordVoice = "startRecordVoice";
	private static final String FUNC_finishRecordVoice = "finishRecordVoice";
	private static final String FUNC_cancelRecordVoice = "cancelRecordVoice";
	private static final String FUNC_isRecordingVoice = "isRecordingVoice";
	private static final String FUNC_getRecordVoiceAmplitude = "getRecordVoiceAmplitude";
	private static final String FUNC_setCallbackPlayVoice = "setCallbackPlayVoice";
	private static final String FUNC_startPlayVoice = "startPlayVoice";
	private static final String FUNC_stopPlayVoice = "stopPlayVoice"; // 停止播放
	private static final String FUNC_isPlayingVoice = "isPlayingVoice"; // 是否正在播放
	private static final String FUNC_getPlayingVoicePath = "getPlayingVoicePath"; // 获取正在播放的语音文件路径

	private static final String FUNC_createRandomVoicePath = "createRandomVoicePath";
	private static final String FUNC_cleanVoiceFiles = "cleanVoiceFiles";
	private static final String FUNC_getVoiceFilesDir = "getVoiceFilesDir";

	private static final String FUNC_baiduSpeechToText = "baiduSpeechToText";

	/**
	 * Null until the runnable posted by init has run; every SoundMgr-backed branch of invoke needs
	 * it to be set by the time its own posted task runs.
	 */
	private SoundMgr mSoundMgr;
	private Activity mActivity;

	@Override
	public boolean isSurportFunc(String funcName) {

		// Fourteen names are supported without conditions; the speech-to-text name is checked
		// separately below.
		boolean bSurport = isIn(funcName, //
				FUNC_setCallbackRecordVoice, FUNC_startRecordVoice,
				FUNC_finishRecordVoice, FUNC_cancelRecordVoice,
				FUNC_isRecordingVoice, FUNC_getRecordVoiceAmplitude,
				FUNC_setCallbackPlayVoice, FUNC_startPlayVoice,
				FUNC_stopPlayVoice, FUNC_isPlayingVoice,
				FUNC_getPlayingVoicePath, FUNC_createRandomVoicePath,
				FUNC_cleanVoiceFiles, FUNC_getVoiceFilesDir);

		if (!bSurport) {
			// Speech-to-text is reported as supported only when both configured keys are
			// non-empty.
			if (FUNC_baiduSpeechToText.equalsIgnoreCase(funcName)) {
				bSurport = !TextUtils.isEmpty(FNToolConfig.baiduApiKey)
						&& !TextUtils.isEmpty(FNToolConfig.baiduSecretKey);
			}
		}

		return bSurport;
	}

	@Override
	public void init(final Activity activity, SsjjFNInitListener listener) {
		LogUtil.i("tool: init -> " + FNToolConfig.fn_pluginTag);

		this.mActivity = activity;

		// The plugin is built on the UI thread. Exceptions are printed and swallowed, which can
		// leave mSoundMgr null, and the elapsed time is logged either way.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FNToolAdapter.this.mActivity = activity;
				long startMillis = System.currentTimeMillis();
				try {
					initPlugin(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.i("initPlugin -> "
						+ (System.currentTimeMillis() - startMillis) + "ms");
			}
		});
	}

	private void initPlugin(Activity activity) {
		mSoundMgr = new SoundMgr(FNToolConfig.baiduApiKey,
				FNToolConfig.baiduSecretKey);

		AudioFileMgr.getInstance().init(activity);
	}

	/**
	 * Returns true whenever the name is recognised, whether or not the work later succeeds, and
	 * results arrive only through listener. An unknown name returns false and does nothing.
	 */
	@Override
	public boolean invoke(final Activity activity, final String funcName,
			final SsjjFNParams params, final SsjjFNListener listener) {
		boolean ret = false;

		if (FUNC_setCallbackRecordVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			// Because the SoundMgr call is posted to the UI thread, invoke may return before it
			// runs.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.setRecordVoiceListener(params, listener);
				}
			});
		} else if (FUNC_startRecordVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.startRecordVoice(params, listener);
				}
			});
		} else if (FUNC_finishRecordVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.finishRecordVoice(params, listener);
				}
			});
		} else if (FUNC_cancelRecordVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.cancelRecordVoice(params, listener);
				}
			});
		} else if (FUNC_isRecordingVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.isRecordingVoice(params, listener);
				}
			});
		} else if (FUNC_getRecordVoiceAmplitude.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.getRecordVoiceAmplitude(params, listener);
				}
			});
		} else if (FUNC_setCallbackPlayVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.setPlayVoiceListener(params, listener);
				}
			});
		} else if (FUNC_startPlayVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.startPlayVoice(params, listener);
				}
			});
		} else if (FUNC_stopPlayVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.stopPlayVoice(params, listener);
				}
			});
		} else if (FUNC_isPlayingVoice.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.isPlayingVoice(params, listener);
				}
			});
		} else if (FUNC_getPlayingVoicePath.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSoundMgr.getPlayingVoicePath(params, listener);
				}
			});
		} else if (FUNC_baiduSpeechToText.equalsIgnoreCase(funcName)) {
			ret = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Wraps the caller's listener so that, whatever thread SoundMgr calls back on,
					// the result reaches listener on the UI thread; with a null listener the
					// result is dropped.
					mSoundMgr.baiduSpeechToText(params, new SsjjFNListener() {
						@Override
						public void onCallback(final int code,
								final String msg, final SsjjFNParams data) {
							if (listener != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listener.onCallback(code, msg, data);
									}
								});
							}
						}
					});
				}
			});
		} else if (FUNC_createRandomVoicePath.equalsIgnoreCase(funcName)) {
			ret = true;
			// Null params give an empty type, and present params default to normal. Any value
			// other than vnc, ignoring case, becomes v, so VNC maps to vnc while normal or an
			// empty string maps to v.
			String type = params == null ? "" : params.get("type", "normal");
			type = type.equalsIgnoreCase("vnc") ? "vnc" : "v";
			String voicePath = AudioFileMgr.getInstance()
					.genAudioFilePath(type);
			if (listener != null) {
				SsjjFNParams data = new SsjjFNParams();
				data.put("voicePath", voicePath);
				// Reported synchronously with code 0 and the new path under voicePath.
				listener.onCallback(0, "", data);
			}
		} else if (FUNC_cleanVoiceFiles.equalsIgnoreCase(funcName)) {
			ret = true;
			// With null params this still returns true, but cleans nothing and never calls the
			// listener.
			if (params == null) {
				return ret;
			}

			// A missing day or maxSize defaults to -1, and both are passed to AudioFileMgr.clean
			// as they are.
			int day = params.get("day", -1);
			long maxSize = params.get("maxSize", -1L);
			AudioFileMgr.getInstance().clean(day, maxSize, listener);
		} else if (FUNC_getVoiceFilesDir.equalsIgnoreCase(funcName)) {
			ret = true;
			// Uses the same type mapping as createRandomVoicePath, so both functions resolve the
			// same directory for the same input.
			String type = params == null ? "" : params.get("type", "normal");
			type = type.equalsIgnoreCase("vnc") ? "vnc" : "v";
			String voiceDir = AudioFileMgr.getDir(type).getAbsolutePath();
			if (listener != null) {
				SsjjFNParams data = new SsjjFNParams();
				data.put("voiceDir", voiceDir);
				listener.onCallback(0, "", data);
			}
		}

		return ret;
	}

	/**
	 * Lifecycle callbacks need no work from this plugin and are left empty.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	private String mUid = "0";

	@Override
	public void exit(SsjjFNExitListener listener) {
		LogUtil.i("tool: exit");
	}

	@Override
	public void logLoginFinish(String uid) {
		// Stores the uid, replacing the initial "0", then only logs it.
		mUid = uid;
		LogUtil.i("tool: logLoginFinish(" + uid + ")");
	}

	@Override
	public void hideFloatBar(Activity activity) {

	}

	@Override
	public void showFloatBar(Activity activity) {

	}

	@Override
	public void setUserListener(SsjjFNUserListener listener) {

	}

	@Override
	public void setOauthData(Activity activity, String data) {

	}

	@Override
	public void showUserCenter(Activity activity) {

	}

	@Override
	public void showGameCenter(Activity activity) {

	}

	@Override
	public void showBBS(Activity activity) {

	}

	@Override
	public void pay(Activity activity, SsjjFNProduct productInfo,
			SsjjFNPayListener listener) {

	}

	/**
	 * Only records the activity for later use; this adapter performs no login of its own.
	 */
	@Override
	public void login(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void switchUser(Activity activity) {

	}

	@Override
	public void logout(Activity activity) {

	}

	@Override
	public void logCreateRole(String roleId, String roleName, String serverId,
			String serverName) {

	}

	@Override
	public void logSelectServer(String roleLevel, String userName, String serverId) {

	}

	@Override
	public void logRoleLevel(String roleLevel, String serverId) {

	}

	@Override
	public void logEnterGame(String roleId, String roleName, String roleLevel,
			String serverId, String serverName) {

	}

	@Override
	public void checkAndUpdateVersion(Activity activity,
			SsjjFNUpdateListener listener) {

	}

	@Override
	public void showPlatformExitDialog(final SsjjFNExitDialogListener listener) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void share(Activity activity) {

	}

}
