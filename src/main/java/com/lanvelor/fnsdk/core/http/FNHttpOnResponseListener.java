/*
 * Callback that FNHttp's worker thread calls once per request with the response.
 */
package com.lanvelor.fnsdk.core.http;

public interface FNHttpOnResponseListener {
	void onResponse(FNHttpResponse response);
}
