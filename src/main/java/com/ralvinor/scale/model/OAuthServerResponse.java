/*
 * Holds the result code and raw JSON body of an OAuth server call and reads token fields from that
 * body on demand. Each getter re-parses mResponse. A missing key is logged and malformed JSON is
 * printed, and both give "" for strings or false for booleans.
 */
package com.ralvinor.scale.model;

import com.ralvinor.scale.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthServerResponse {
	private static String TAG = "OAuthServerResponse";

	/**
	 * With these defaults, a no-argument instance parses as an empty JSON object, so every getter
	 * returns its fallback.
	 */
	int mRequestReulst = 300;
	String mResponse = "{}";

	public OAuthServerResponse() {

	}

	public OAuthServerResponse(int requestResult, String response) {
		mRequestReulst = requestResult;
		mResponse = response;
	}

	public int getRequestResult() {
		return mRequestReulst;
	}

	public String getResponse() {
		return mResponse;
	}

	private String getStringFromResponse(String key) {
		try {
			JSONObject nameValuePairs = new JSONObject(mResponse);
			if (nameValuePairs.has(key)) {
				return nameValuePairs.getString(key);
			} else {
				Log.e(TAG, " Response missing key: " + key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	private boolean getBooleanFromResponse(String key) {
		try {
			JSONObject nameValuePairs = new JSONObject(mResponse);
			if (nameValuePairs.has(key)) {
				// A value that is neither a boolean nor "true"/"false" text throws JSONException,
				// which is caught below and gives false.
				return nameValuePairs.getBoolean(key);
			} else {
				Log.e(TAG, " Response missing key: " + key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * the functions are about oauth server
	 */
	public String getAccessToken() {
		return getStringFromResponse("access_token");
	}

	public String getRefreshToken() {
		return getStringFromResponse("refresh_token");
	}

	public boolean getValidTokenResult() {
		return getBooleanFromResponse("valid_token");
	}

}
