/*
 * Turns a speech file into text through Baidu's recognition service. init stores the keys.
 * recognize reads the file on a new thread, gets a token from getToken, posts the Base64 speech as
 * JSON and reports through the listener. The token and keys are shared state, guarded by the
 * instance lock in init and getToken, so concurrent recognitions reuse one cached token.
 */
package com.lanvelor.fnsdk.tool.fnsound.impl;

import android.util.Base64;

import com.lanvelor.fnsdk.core.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Client of Baidu's speech recognition REST service: an access token from the keys, then the
 * speech posted as JSON. Runs off the main thread and answers on that thread.
 */
public class BDSpeechRecognition {

	/**
	 * Every path through recognize reaches one of these, on its worker thread.
	 */
	public interface BDSpeechRecognitionListener {
		void onSuccess(String result);

		void onFail(String error);
	}

	/** The service's addresses; runs and tests may point them elsewhere. */
	public static String tokenUrl = "https://aip.baidubce.com/oauth/2.0/token";
	public static String recognizeUrl = "https://vop.baidu.com/server_api";

	private static BDSpeechRecognition instance = new BDSpeechRecognition();

	/**
	 * Random for each process, and sent as cuid with every request from this instance.
	 */
	private final String mCuid = UUID.randomUUID().toString();
	private String mApiKey;
	private String mSecretKey;
	private String mToken;
	/**
	 * Wall-clock milliseconds after which getToken asks for a new token.
	 */
	private long mTokenExpireTime;

	public static BDSpeechRecognition getInstance() {
		return instance;
	}

	private BDSpeechRecognition() {
	}

	public synchronized void init(String apiKey, String secretKey) {
		// Changed keys drop the cached token. String.valueOf turns null keys into the text "null",
		// so the comparison cannot throw.
		if (!String.valueOf(apiKey).equals(mApiKey) || !String.valueOf(secretKey).equals(mSecretKey)) {
			mToken = null;
		}
		mApiKey = String.valueOf(apiKey);
		mSecretKey = String.valueOf(secretKey);
	}

	public void recognize(final String filePath, final String format, final int rate,
			final BDSpeechRecognitionListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(filePath);
					// A missing or empty file fails before any network call.
					if (!file.isFile() || file.length() == 0) {
						listener.onFail("语音文件不存在或为空：" + filePath);
						return;
					}
					byte[] speech = read(new FileInputStream(file));

					JSONObject request = new JSONObject();
					request.put("format", format);
					request.put("rate", rate);
					request.put("channel", 1);
					request.put("cuid", mCuid);
					request.put("token", getToken());
					request.put("speech", Base64.encodeToString(speech, Base64.NO_WRAP));
					// len is the raw byte count, not the Base64 length: 3000 bytes of audio send
					// len 3000 and a 4000-character speech string.
					request.put("len", speech.length);
					JSONObject response = new JSONObject(post(recognizeUrl, "application/json",
							request.toString().getBytes("UTF-8")));
					// A reply without err_no counts as -1, so it is reported as a failure.
					if (response.optInt("err_no", -1) != 0) {
						listener.onFail(response.optString("err_msg") + "(" + response.optInt("err_no", -1) + ")");
						return;
					}
					listener.onSuccess(response.getJSONArray("result").getString(0));
				} catch (Exception e) {
					LogUtil.e("speech recognition: " + e);
					listener.onFail(e.getMessage());
				}
			}
		}).start();
	}

	/** The access token, asked for again once it expires or the keys change. */
	private synchronized String getToken() throws Exception {
		if (mToken != null && System.currentTimeMillis() < mTokenExpireTime) {
			return mToken;
		}
		String url = tokenUrl + "?grant_type=client_credentials&client_id=" + URLEncoder.encode(mApiKey, "UTF-8")
				+ "&client_secret=" + URLEncoder.encode(mSecretKey, "UTF-8");
		// The credentials travel in the query, so the POST body is empty.
		JSONObject response = new JSONObject(post(url, "application/x-www-form-urlencoded", new byte[0]));
		if (!response.has("access_token")) {
			throw new Exception(response.optString("error_description", response.optString("error")));
		}
		mToken = response.getString("access_token");
		// expires_in is in seconds, so 3600 sets the expiry one hour from now. A missing value
		// gives 0, so the next call fetches a new token.
		mTokenExpireTime = System.currentTimeMillis() + response.optLong("expires_in") * 1000;
		return mToken;
	}

	private static String post(String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			// Statuses of 400 and above read the error stream, so the service's error JSON still
			// reaches the parser.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new String(read(in), "UTF-8");
		} finally {
			conn.disconnect();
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
			// Closes the stream even when reading fails, which also closes the file stream that
			// recognize opens.
			in.close();
		}
	}
}
