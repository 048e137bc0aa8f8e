/*
 * Holds one product's id, name, count and price as text, filled from JSON.
 */
package com.lanvelor.fnsdk.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product that the game sells.
 */
public class SsjjFNProduct {

	public String productId;
	public String productName;
	public String productCount;
	public String price;

	public void fromJson(String json) {
		try {
			// Invalid JSON only prints the stack trace and leaves the fields as they were.
			fromJson(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void fromJson(JSONObject json) {
		// optString returns an empty string for a missing key, so no field is null after this
		// call.
		productId = json.optString("productId");
		productName = json.optString("productName");
		productCount = json.optString("productCount");
		price = json.optString("price");
	}
}
