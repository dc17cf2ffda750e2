/*
 * Wraps JSONObject parsing so callers test for null instead of catching exceptions.
 */
package com.android.zjbuyer.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a reply body; null, empty or unparsable text gives null.
 */
public class JsonParserUtil {

	public static JSONObject getJSONObject(String json) {
		if (TextUtils.isEmpty(json)) return null;
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
