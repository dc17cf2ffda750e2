/*
 * Lists either the companies the current user has favorited or the users who favorited the current
 * user. The choice is made once in onCreate from UserDetailedPageBean's user type and kept in
 * userType. sendGetFavoriteCompanyService picks the matching endpoint for the logged-in account's
 * uid, and its success callback unwraps status, data and list, refills MyFavoriteCommpanyModels
 * and posts to mHandler to refresh the adapter. Each row carries its model as the view tag, and a
 * tap reads that tag to open one of two detail screens, again chosen by userType.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.bean.UserDetailedPageBean;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.model.MyFavoriteCommpanyModel;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.android.zjbuyer.widget.ViewSettingItemSimple;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFavoriteCommpanyActivity extends Activity implements View.OnClickListener{

	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;

	/**
	 * The only message mHandler handles; any other what value falls through to default and is
	 * ignored.
	 */
	private static final int MSG_GET_CDATA_LIST_SUCC = 1;
	private FavoriteCommpanyListAdapter resultAdapter;
	private View requestingView = null;
	private TextView requestingTips = null;
    private ListView my_favorite_list_lv;
    private LayoutInflater inflater;
    /**
     * Either "2" or "1", fixed in onCreate. It drives the title, the request URL and which detail
     * screen a tap opens, so those three always agree.
     */
    private String userType;

	/**
	 * Shared between the network callback, which replaces its contents, and
	 * FavoriteCommpanyListAdapter, which reads it for every row.
	 */
	ArrayList<MyFavoriteCommpanyModel>MyFavoriteCommpanyModels = new ArrayList<MyFavoriteCommpanyModel>();
	/**
	 * Messages run on the main looper. This handler only refreshes the adapter, because onSuccess
	 * hides the wait view itself.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_GET_CDATA_LIST_SUCC:
				resultAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setContentView(R.layout.my_fav_commany_list_layout);
		
		top_bar_left_btn = (ImageView)findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		
		top_bar_tv = (TextView)findViewById(R.id.top_bar_tv);
		// Any type other than "2", including an empty result, takes the "1" branch.
		if("2".equals(UserDetailedPageBean.getUserType(""))){
			top_bar_tv.setText(R.string.my_favorite);
			userType = "2";
		}else{
			top_bar_tv.setText("收藏我的");
			userType = "1";
		}
		View empty_list_tip_view = findViewById(R.id.empty_list_tip_view);
		resultAdapter = new FavoriteCommpanyListAdapter();

		my_favorite_list_lv = (ListView) findViewById(R.id.buyer_list_lv);
		// While getCount returns 0 the ListView shows the empty-tip view, for example before the
		// response arrives or when the fetched list is empty.
		my_favorite_list_lv.setEmptyView(empty_list_tip_view);
		my_favorite_list_lv.setAdapter(resultAdapter);
		my_favorite_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag is the model that getView stored on the row, so the data is found
				// without indexing the list; a row with no tag does nothing.
				MyFavoriteCommpanyModel modelInfo=(MyFavoriteCommpanyModel) view.getTag();
				if(modelInfo!=null){
					// Type "2" opens the company detail with COMPANY_UID and is_fav set to true;
					// any other type opens the purchaser detail with the id under UID_KEY.
					if("2".equals(userType)){
						Intent go_to_commpanyInfo_intent = new Intent(MyFavoriteCommpanyActivity.this,
								RecommCommpanyInfoDetailedActivity.class);
						go_to_commpanyInfo_intent.putExtra("COMPANY_UID", modelInfo.user_id);
						go_to_commpanyInfo_intent.putExtra("is_fav", true);
						MyFavoriteCommpanyActivity.this.startActivity(go_to_commpanyInfo_intent);
					}else{
						Intent go_to_commpanyInfo_intent = new Intent(MyFavoriteCommpanyActivity.this,
								PurchaserInfoDetailedActivityForFaved.class);
						go_to_commpanyInfo_intent.putExtra("UID_KEY", modelInfo.user_id);
						MyFavoriteCommpanyActivity.this.startActivity(go_to_commpanyInfo_intent);
					}
				}
			}
		});
		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips  = (TextView) requestingView.findViewById(R.id.requstingWaitTips);
		// The screen starts with the wait view hidden; only a request that is actually sent shows
		// it.
		hideWaitMsg();
		sendGetFavoriteCompanyService();
	}
	
	/**
	 * Returns after a message only when offline or not logged in. Unlike the comment list, the uid
	 * here comes from the logged-in account.
	 */
	private void sendGetFavoriteCompanyService() {
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
		} else {
			UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
			if (userAcountInfo == null) {
				Toast.makeText(MyFavoriteCommpanyActivity.this, "收藏失败，请登录",
						Toast.LENGTH_LONG).show();
			} else {
				String uid = userAcountInfo.uid;
				String url = null;
				// Uses the same userType test as the title in onCreate, so the list fetched
				// matches the heading shown.
				if("2".equals(userType)){
					url = "http://203.0.113.10:8000/api/favorite/getMyFavorList/uid/" + Uri.encode(uid);//查看我收藏的企业
				}else{
					url = "http://203.0.113.10:8000/api/favorite/getFavorMeList/uid/" + Uri.encode(uid);//查看收藏我的
				}
				showWaitMsg(R.string.load_tip);
				HttpUtils http = new HttpUtils();
				// 10*1000 gives 10,000 ms, so the same GET within ten seconds can be served from
				// the HttpUtils cache.
				http.configCurrentHttpCacheExpiry(10*1000);
				http.send(HttpRequest.HttpMethod.GET, 
						url, 
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								LogUtils.d("response:" + responseInfo.result);
								// Hidden before parsing, so every early return below also clears
								// the wait view.
								hideWaitMsg();
								String json = responseInfo.result;
								JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
								if (jsonObject == null) {
									Toast.makeText(MyFavoriteCommpanyActivity.this, "获取收藏失败",
											Toast.LENGTH_LONG).show();
									return;
								}
								// optString yields "" for a missing key, so an absent status
								// counts as a failure.
								String status = jsonObject.optString("status");
								if (!"0".equals(status)) {
									Toast.makeText(MyFavoriteCommpanyActivity.this, "获取收藏失败",
											Toast.LENGTH_SHORT).show();
									return;
								}
								String data = jsonObject.optString("data");
								// Empty data returns with no toast and no refresh.
								if (TextUtils.isEmpty(data)) {
									return;
								}
								JSONObject jsonObject1=JsonParserUtil.getJSONObject(data);
								if(jsonObject1==null){
									Toast.makeText(MyFavoriteCommpanyActivity.this, "获取收藏失败",
											Toast.LENGTH_SHORT).show();
									return;
								}
								String list = jsonObject1.optString("list");
								if (TextUtils.isEmpty(list)) {
									Toast.makeText(MyFavoriteCommpanyActivity.this, "获取收藏失败",
											Toast.LENGTH_SHORT).show();
									return;
								}
								// If Gson throws, this stays null. A toast is shown, but the
								// handler message is still sent and refreshes the existing rows.
								ArrayList<MyFavoriteCommpanyModel> myFavoriteCommpanyModels = null;
								try {
									Gson gson = new Gson();
									myFavoriteCommpanyModels = gson.fromJson(list,
											new TypeToken<ArrayList<MyFavoriteCommpanyModel>>() {
											}.getType());
								} catch (Exception e) {
									Toast.makeText(MyFavoriteCommpanyActivity.this, "获取收藏失败",
											Toast.LENGTH_SHORT).show();
								}
								// Only a non-empty parsed list replaces the data. An empty array
								// keeps the old rows, and on a first load the empty-tip view keeps
								// showing.
								if (myFavoriteCommpanyModels != null
										&& !myFavoriteCommpanyModels.isEmpty()) {
									Toast.makeText(MyFavoriteCommpanyActivity.this, "获取收藏成功",
											Toast.LENGTH_SHORT).show();
									MyFavoriteCommpanyModels.clear();
									MyFavoriteCommpanyModels.addAll(myFavoriteCommpanyModels);
								}
								mHandler.sendEmptyMessage(MSG_GET_CDATA_LIST_SUCC);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Leaves the list untouched and sends nothing to mHandler.
								LogUtils.d("onFailure:" + msg);
								Toast.makeText(MyFavoriteCommpanyActivity.this, "获取收藏失败",
										Toast.LENGTH_SHORT).show();
								hideWaitMsg();
							}
						});
			}
		}
	}
	/**
	 * If the view is already visible, only the text changes.
	 */
	private void showWaitMsg(int textid) {
		if (requestingView.getVisibility() != View.VISIBLE) {
			requestingView.setVisibility(View.VISIBLE);
		}
		requestingTips.setText(textid);
	}

	/**
	 * Acts only while the view is visible, so a second call is a no-op.
	 */
	private void hideWaitMsg() {
		if (requestingView.getVisibility() == View.VISIBLE) {
			requestingView.setVisibility(View.GONE);
			requestingTips.setText(null);
		}
	}
	@Override
	public void onClick(View v) {
		// Taps that CheckDoubleClick treats as too close to the previous one are dropped, so
		// finish is called once.
		if(CheckDoubleClick.isFastDoubleClick()){
    		return;
    	}
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the outer MyFavoriteCommpanyModels list directly; getItemId is just the position.
	 */
	private class FavoriteCommpanyListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return (MyFavoriteCommpanyModels != null) ? MyFavoriteCommpanyModels.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return (MyFavoriteCommpanyModels != null && !MyFavoriteCommpanyModels.isEmpty()) ? MyFavoriteCommpanyModels.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A fresh row is inflated on every call instead of reusing convertView, so each row's
			// tag is always set here.
			view = inflater.inflate(R.layout.my_fav_commany_list_item, null);
			ViewSettingItemSimple commpanyTv = (ViewSettingItemSimple) view.findViewById(R.id.fav_infocommany_item);
			MyFavoriteCommpanyModel CommInfo =(MyFavoriteCommpanyModel) getItem(position);
			// getItem returns null only for an empty list, and then getCount is 0, so this line is
			// not reached. A model with an empty name keeps the layout's default title.
			if(!TextUtils.isEmpty(CommInfo.name)){
				commpanyTv.setTitle(CommInfo.name);
			}
			// Read back by the item click listener to choose and fill the detail screen.
			view.setTag(CommInfo);
			return view;
		}
	}
	
}
