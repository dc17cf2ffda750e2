/*
 * Turns the home page reply text into a bean holding its status and its data as raw JSON text, for
 * later parsing or storing.
 */
package com.android.zjbuyer.bean;

import com.android.zjbuyer.utils.JsonParserUtil;

import org.json.JSONObject;

/**
 * The home page reply, kept as one database row; data is the JSON of GlobleMainPageModel.
 */
public class GlobleMainPageBean {
	/**
	 * The parser never sets id.
	 */
	public String id;
	public String status;
	public String data;

	/** null when the text is not JSON. */
	public static GlobleMainPageBean getGlobleMainfromJson(String json) {
		JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
		if (jsonObject == null) return null;
		GlobleMainPageBean bean = new GlobleMainPageBean();
		// optString gives "" for a missing key, and gives a nested object's JSON text for "data".
		bean.status = jsonObject.optString("status");
		bean.data = jsonObject.optString("data");
		return bean;
	}
}
