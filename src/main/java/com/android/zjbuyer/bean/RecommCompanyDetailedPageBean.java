/*
 * Wraps another company's detail reply: its status, plus its data kept as raw JSON text for a
 * later Gson parse.
 */
package com.android.zjbuyer.bean;

import com.android.zjbuyer.utils.JsonParserUtil;

import org.json.JSONObject;

/**
 * Another company's detail reply; data is the JSON of CommpanyDetailedModel.
 */
public class RecommCompanyDetailedPageBean {
	public String status;
	public String data;

	/** null when the text is not JSON. */
	public static RecommCompanyDetailedPageBean getCommpanyDetailedPageBean(String json) {
		JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
		if (jsonObject == null) return null;
		RecommCompanyDetailedPageBean bean = new RecommCompanyDetailedPageBean();
		// A missing key reads as "", so callers compare status with "0" rather than test for null;
		// a nested "data" object comes back as its JSON text.
		bean.status = jsonObject.optString("status");
		bean.data = jsonObject.optString("data");
		return bean;
	}
}
