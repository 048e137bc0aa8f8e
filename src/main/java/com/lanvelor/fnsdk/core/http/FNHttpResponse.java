package com.lanvelor.fnsdk.core.http;

/**
 * FNHttp sets data only after the whole body has been read.
 */
public class FNHttpResponse {
	/** The body; null where the request failed. */
	public String data;
}
