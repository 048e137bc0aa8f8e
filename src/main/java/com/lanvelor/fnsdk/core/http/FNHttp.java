/*
 * A request is built with chained url, method and onResponse calls, and exec then runs it on a new
 * thread each time. The listener is called on that worker thread, not on the caller's thread. The
 * method defaults to GET.
 */
package com.lanvelor.fnsdk.core.http;

import android.content.Context;

import com.lanvelor.fnsdk.core.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP request run off the main thread; its listener gets the body, or null where it fails.
 */
public class FNHttp {

	private String mUrl;
	private String mMethod = "GET";
	private FNHttpOnResponseListener mListener;

	public static FNHttp create() {
		return new FNHttp();
	}

	public FNHttp url(String url) {
		mUrl = url;
		return this;
	}

	public FNHttp method(String method) {
		mMethod = method;
		return this;
	}

	public FNHttp onResponse(FNHttpOnResponseListener listener) {
		mListener = listener;
		return this;
	}

	public void exec(Context ctx) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FNHttpResponse response = new FNHttpResponse();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.setRequestMethod(mMethod);
					// Ten seconds to connect and ten for reading, so a dead server ends in the
					// failure callback instead of a stalled thread.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// An error status makes getInputStream throw, which lands in the catch and
					// leaves data null.
					try (InputStream in = conn.getInputStream()) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						// Set only after the whole body is read, so any failure before this point
						// keeps data null.
						response.data = out.toString("UTF-8");
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					LogUtil.e("http " + mUrl + ": " + e);
				}
				// Called on success and on failure alike; without a listener the result is
				// dropped.
				if (mListener != null) {
					mListener.onResponse(response);
				}
			}
		}).start();
	}
}
