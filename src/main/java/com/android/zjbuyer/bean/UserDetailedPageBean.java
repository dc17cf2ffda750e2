/*
 * Wraps the logged-in user's detail reply and reads fields from its data, falling back to the
 * session in BusinessController when the detail lacks them.
 */
package com.android.zjbuyer.bean;

import android.text.TextUtils;

import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.JsonParserUtil;

import org.json.JSONObject;

/**
 * The logged-in user's detail reply (company or buyer); data is the JSON of CommpanyDetailedModel or
 * PurchaserDetailedInfo.
 */
public class UserDetailedPageBean {
	public String id;
	public String status;
	public String data;

	/** null when the text is not JSON. */
	public static UserDetailedPageBean getCommpanyDetailedPageBean(String json) {
		JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
		if (jsonObject == null) return null;
		UserDetailedPageBean bean = new UserDetailedPageBean();
		bean.status = jsonObject.optString("status");
		bean.data = jsonObject.optString("data");
		return bean;
	}

	/**
	 * Returns the name, or the nickname when the name is missing or empty; text that is not JSON
	 * gives "". Example: {"name":"","nickname":"赵六"} gives "赵六".
	 */
	public static String getUserName(String data) {
		JSONObject jsonObject = JsonParserUtil.getJSONObject(data);
		if (jsonObject == null) return "";
		String name = jsonObject.optString("name");
		return TextUtils.isEmpty(name) ? jsonObject.optString("nickname") : name;
	}

	/** "1" a company, "2" a buyer: the given detail's type, else the logged-in account's. */
	public static String getUserType(String data) {
		JSONObject jsonObject = JsonParserUtil.getJSONObject(data);
		// A "type" that is present but empty counts as missing and falls through to the account.
		if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("type"))) {
			return jsonObject.optString("type");
		}
		UserAcountInfo account = BusinessController.getUserAcountInfo();
		// When logged out with no usable type, the result is "".
		return account == null ? "" : account.type;
	}

	/** Whether the logged-in user's certification passed ("1"); the newest detail wins over the login. */
	public static boolean getUserAuthStatus() {
		UserAcountInfo account = BusinessController.getUserAcountInfo();
		if (account == null) return false;
		UserDetailedPageBean bean = BusinessController.getmUserDetailedPageBean();
		JSONObject data = bean == null ? null : JsonParserUtil.getJSONObject(bean.data);
		// has() decides, so a detail carrying "authstatus" overrides the login even when the
		// values differ; for example, detail "0" with account "1" gives false.
		String authstatus = data != null && data.has("authstatus") ? data.optString("authstatus") : account.authstatus;
		return "1".equals(authstatus);
	}
}
