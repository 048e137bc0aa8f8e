/*
 * Stand-in for 4399's SDK (com.ssjjsy.net), a sign-in platform that is not rebuilt here. Its
 * answers follow from its input; the platform's own side (a user registers, finishes real-name
 * checking, the assistant's functions arrive, the user cancels an upload) is driven by the plain
 * calls at the end of this class.
 */
package com.ssjjsy.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Ssjjsy {

	private static final String TAG = "Ssjjsy";
	private static final int UPLOAD_STEPS = 4;
	private static final List<String> SHARE_TYPES = Arrays.asList("wechat_friend", "wechat_time_line");
	private static final Ssjjsy instance = new Ssjjsy();

	private final Handler mUploadHandler = new Handler(Looper.getMainLooper());
	private SsjjsyUploadPictureListener mUploadListener;
	private SsjjsyDialogListener mRegisterListener;
	private SsjjsyRealNameLister mRealNameListener;
	private SparseArray<View.OnClickListener> mAssiFuncs;
	private String mScannedQRCode;

	public static Ssjjsy getInstance() {
		return instance;
	}

	public void invokeMethod(Activity act, String method, SsjjsyDialogListener listener, Object... args) {
		if ("setRegisterListener".equals(method)) {
			mRegisterListener = listener;
		} else if ("giftcodeUpload".equals(method)) {
			if (TextUtils.isEmpty((String) args[0])) {
				listener.onSsjjsyException(new SsjjsyException("gift code is empty"));
				return;
			}
			Bundle values = new Bundle();
			values.putString("code", (String) args[0]);
			values.putString("roleName", (String) args[1]);
			values.putString("serverId", (String) args[2]);
			Log.i(TAG, "gift code uploaded: " + values);
			listener.onComplete(values);
		} else {
			listener.onSsjjsyException(new SsjjsyException("unknown method: " + method));
		}
	}

	public void setSsjjsyRealNameListener(SsjjsyRealNameLister listener) {
		mRealNameListener = listener;
	}

	public void uploadPicture(Activity act, Uri picture, String zip, SsjjsyUploadPictureListener listener) {
		try {
			upload(read(act.getContentResolver().openInputStream(picture)), zip, listener);
		} catch (Exception e) {
			listener.onFailure("cannot read " + picture + ": " + e);
		}
	}

	public void uploadPicture(Activity act, String picturePath, String zip, SsjjsyUploadPictureListener listener) {
		try {
			upload(read(new FileInputStream(new File(picturePath))), zip, listener);
		} catch (Exception e) {
			listener.onFailure("cannot read " + picturePath + ": " + e);
		}
	}

	public void uploadPicture(Activity act, byte[] picture, String zip, SsjjsyUploadPictureListener listener) {
		upload(picture, zip, listener);
	}

	/** Reports the picture's size in steps on the main looper, then its success. */
	private void upload(final byte[] picture, final String zip, final SsjjsyUploadPictureListener listener) {
		if (picture == null || picture.length == 0) {
			listener.onFailure("the picture is empty");
			return;
		}
		mUploadListener = listener;
		listener.onStart();
		for (int i = 1; i <= UPLOAD_STEPS; i++) {
			final long current = (long) picture.length * i / UPLOAD_STEPS;
			mUploadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onLoading(picture.length, current);
					if (current == picture.length) {
						mUploadListener = null;
						listener.onSuccess("uploaded " + picture.length + " bytes, zip " + zip);
					}
				}
			}, i * 100L);
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** args: the share Bundle, then the Handler.Callback that gets what 0 fail, 1 success, 2 cancel. */
	public void invokePlugin(Activity act, int requestCode, String plugin, List<?> args) {
		if (!"shareGame".equals(plugin)) {
			Log.e(TAG, "unknown plugin: " + plugin);
			return;
		}
		Bundle share = (Bundle) args.get(0);
		final Handler.Callback callback = (Handler.Callback) args.get(1);
		if (TextUtils.isEmpty(share.getString("url")) || !SHARE_TYPES.contains(share.getString("type"))) {
			callback.handleMessage(Message.obtain(null, 0));
			return;
		}
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.handleMessage(Message.obtain(null, which == DialogInterface.BUTTON_POSITIVE ? 1 : 2));
			}
		};
		new AlertDialog.Builder(act).setTitle(share.getString("title")).setMessage(share.getString("description"))
				.setPositiveButton("分享", answer).setNegativeButton("取消", answer).show();
	}

	public void loginByQRCode(Activity act, String qrcUrl, SsjjsyDialogListener listener) {
		if (TextUtils.isEmpty(qrcUrl)) {
			listener.onSsjjsyException(new SsjjsyException("QR code address is empty"));
			return;
		}
		mScannedQRCode = qrcUrl;
		Bundle values = new Bundle();
		values.putString("url", qrcUrl);
		listener.onComplete(values);
	}

	public void confirmQRCodeLogin(Activity act, SsjjsyDialogListener listener) {
		if (mScannedQRCode == null) {
			listener.onSsjjsyException(new SsjjsyException("no QR code scanned"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("url", mScannedQRCode);
		mScannedQRCode = null;
		listener.onComplete(values);
	}

	public void showSupportItem(Activity act, int itemId) {
		if (mAssiFuncs != null && mAssiFuncs.get(itemId) != null) {
			Log.i(TAG, "show support item " + itemId);
		} else {
			Log.e(TAG, "support item " + itemId + " is not offered");
		}
	}

	/** The assistant's functions; null until they arrive. */
	public SparseArray<View.OnClickListener> getAssiSupportItems() {
		return mAssiFuncs;
	}

	// The platform's own side.

	/** The assistant's functions arrive, each shown by a click. */
	public void onAssiFuncsArrived(int... itemIds) {
		SparseArray<View.OnClickListener> funcs = new SparseArray<View.OnClickListener>();
		for (final int itemId : itemIds) {
			funcs.put(itemId, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSupportItem(null, itemId);
				}
			});
		}
		mAssiFuncs = funcs;
	}

	/** A user registers on the platform. */
	public void onUserRegistered(String suid, String username) {
		if (mRegisterListener != null) {
			Bundle values = new Bundle();
			values.putString("suid", suid);
			values.putString("username", username);
			mRegisterListener.onComplete(values);
		}
	}

	/** The user finishes real-name checking: code 1 passed. */
	public void onRealNameChecked(int code, String msg) {
		if (mRealNameListener != null) {
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("code", "" + code);
			mRealNameListener.onRealNameCallback(code, msg, result);
		}
	}

	/** The user cancels the upload in progress. */
	public void cancelUpload() {
		mUploadHandler.removeCallbacksAndMessages(null);
		if (mUploadListener != null) {
			mUploadListener.onCancelled();
			mUploadListener = null;
		}
	}
}
