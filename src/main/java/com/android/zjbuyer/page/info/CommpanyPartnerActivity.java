/*
 * Loads a partner list from the intent extra and shows the names. In edit mode the user can append
 * names and then post the whole list to the server. State lives in mPartnerList, and every change
 * is followed by refreshPartnerView so the adapter mirrors it. Saving needs a network and a
 * logged-in account. On a "0" status, the sent JSON goes back to the caller and the screen closes;
 * on any failure, the screen stays open with the edits kept.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.model.PartnerModel;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A company's partners (extra "partners", JSON). Read-only when "isRecomm"; otherwise partners are
 * added and the list is saved, returned as COMMPANY_INFO_ITEM_PARTNER.
 */
public class CommpanyPartnerActivity extends Activity implements View.OnClickListener {

	/**
	 * The working list, never null after onCreate.
	 */
	private ArrayList<PartnerModel> mPartnerList;
	/**
	 * Holds only names, rebuilt from mPartnerList.
	 */
	private ArrayAdapter<String> adapter;
	private EditText add_partner_et;
	/**
	 * The wait overlay shown while a save is in flight.
	 */
	private View requestingView;
	private TextView requestingTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commpany_partner_layout);
		boolean isRecomm = getIntent().getBooleanExtra("isRecomm", false);
		try {
			// A missing extra, or text Gson cannot parse, leaves the list null; the line after the
			// catch then starts it empty.
			mPartnerList = new Gson().fromJson(getIntent().getStringExtra("partners"),
					new TypeToken<ArrayList<PartnerModel>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mPartnerList == null) mPartnerList = new ArrayList<PartnerModel>();

		ImageView top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_left_btn.setOnClickListener(this);
		ImageView top_bar_right_btn = (ImageView) findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setImageResource(R.drawable.feed_commit_icon);
		top_bar_right_btn.setOnClickListener(this);
		add_partner_et = (EditText) findViewById(R.id.add_partner_et);
		View add_partner_tv = findViewById(R.id.add_partner_tv);
		add_partner_tv.setOnClickListener(this);
		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView) requestingView.findViewById(R.id.requstingWaitTips);
		requestingView.setVisibility(View.GONE);

		TextView top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		// Read-only mode hides the save button and the add inputs, so only the back button can
		// reach onClick.
		if (isRecomm) {
			top_bar_tv.setText("合作伙伴");
			top_bar_right_btn.setVisibility(View.INVISIBLE);
			add_partner_et.setVisibility(View.GONE);
			add_partner_tv.setVisibility(View.GONE);
		} else {
			top_bar_tv.setText("合作伙伴修改");
			top_bar_right_btn.setVisibility(View.VISIBLE);
		}

		ListView partner_list = (ListView) findViewById(R.id.partner_list);
		adapter = new ArrayAdapter<String>(this, R.layout.commpany_partner_list_item, R.id.partner_tv);
		partner_list.setAdapter(adapter);
		// The empty view shows while the list has no names.
		partner_list.setEmptyView(findViewById(R.id.product_search_empty_view));
		refreshPartnerView();
	}

	private void refreshPartnerView() {
		// Clearing and re-adding every name keeps the list view in the same order as mPartnerList.
		adapter.clear();
		for (PartnerModel partner : mPartnerList) {
			adapter.add(partner.name);
		}
	}

	@Override
	public void onClick(View view) {
		if (CheckDoubleClick.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.add_partner_tv:
			String name = add_partner_et.getText().toString().trim();
			// Whitespace-only input is blank after trim and only raises a toast; a name already in
			// the list is added again.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "添加的数据为空", Toast.LENGTH_LONG).show();
				return;
			}
			PartnerModel partner = new PartnerModel();
			// A new partner has an empty id.
			partner.id = "";
			partner.name = name;
			mPartnerList.add(partner);
			add_partner_et.setText("");
			refreshPartnerView();
			break;
		case R.id.top_bar_right_btn:
			sendEditCommpanyPartnerService();
			break;
		}
	}

	private void sendEditCommpanyPartnerService() {
		// Without a network or a logged-in account nothing is sent; only the missing network shows
		// a message.
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
			return;
		}
		UserAcountInfo mUserInfo = BusinessController.getUserAcountInfo();
		if (mUserInfo == null) {
			return;
		}
		// The JSON is taken once, before the request, so the result extra carries exactly what was
		// sent.
		final String newPartners = new Gson().toJson(mPartnerList);
		requestingView.setVisibility(View.VISIBLE);
		requestingTips.setText(R.string.update_commpany_info_doing);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", mUserInfo.uid);
		// The list goes as percent-encoded JSON in the form body, together with the account's uid.
		params.addBodyParameter("partner", Uri.encode(newPartners));
		HttpUtils http = new HttpUtils();
		// Sets this HttpUtils instance's cache expiry to 10 s, given in milliseconds.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8000/api/company/doEdit", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						requestingView.setVisibility(View.GONE);
						JSONObject jsonObject = JsonParserUtil.getJSONObject(responseInfo.result);
						// Only a JSON reply whose status is "0" counts as saved; an unparsable
						// body or any other status is reported as a failure.
						if (jsonObject == null || !"0".equals(jsonObject.optString("status"))) {
							Toast.makeText(CommpanyPartnerActivity.this, "更新企业信息失败", Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(CommpanyPartnerActivity.this, "更新企业信息成功", Toast.LENGTH_LONG).show();
						Intent i = new Intent();
						// The type tag tells the caller which field changed, and last_newInfo
						// holds the new partner JSON.
						i.putExtra("USER_INFO_ITEM_TYPE", "COMMPANY_INFO_ITEM_PARTNER");
						i.putExtra("last_newInfo", newPartners);
						setResult(Activity.RESULT_OK, i);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The edits stay in mPartnerList, so saving can be tried again.
						requestingView.setVisibility(View.GONE);
						Toast.makeText(CommpanyPartnerActivity.this, "更新企业信息失败", Toast.LENGTH_LONG).show();
					}
				});
	}
}
