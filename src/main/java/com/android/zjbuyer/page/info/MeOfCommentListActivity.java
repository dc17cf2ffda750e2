/*
 * Shows the comments fetched for the uid passed in the launching intent. onCreate binds the views
 * and then calls sendGetCommentMeService, which checks the network and login, shows the wait view
 * and sends an HTTP GET. The success callback unwraps status, data and list from the JSON,
 * replaces the contents of CommentMeModels with the parsed entries and posts a message to
 * mHandler, which refreshes CommentMeListAdapter. The adapter reads CommentMeModels directly, so
 * that list is the state shared between the network callback and the ListView.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.model.CommentMeModel;
import com.android.zjbuyer.model.CommentModel;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MeOfCommentListActivity extends Activity implements View.OnClickListener{

	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;

	private static final int MSG_GET_CDATA_LIST_SUCC = 1;
	private static final int MSG_GET_CDATA_LIST_FAILED = 2;
	private CommentMeListAdapter resultAdapter;
	private View requestingView = null;
	private TextView requestingTips = null;
	private ListView comment_list_lv;
	private LayoutInflater inflater;
	/**
	 * Set from the "UID_KEY" intent extra in onCreate and used as the last path segment of the
	 * request URL; it is not read from the logged-in account.
	 */
	private String uid;
	

	/**
	 * Backing list for CommentMeListAdapter. It is cleared and refilled only when a response
	 * parses to a non-empty list, so otherwise the earlier rows stay on screen.
	 */
	ArrayList<CommentMeModel>CommentMeModels = new ArrayList<CommentMeModel>();
	HashMap<String, String>nameHashMap = new HashMap<String, String>();
	/**
	 * Bound to the main looper, so notifyDataSetChanged runs on the UI thread whichever thread
	 * posts the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_GET_CDATA_LIST_SUCC:
				// hideWaitMsg acts only while the wait view is visible, so calling it again after
				// onSuccess has already hidden the view changes nothing.
				hideWaitMsg();
				resultAdapter.notifyDataSetChanged();
				break;
			case MSG_GET_CDATA_LIST_FAILED:
				hideWaitMsg();
				Toast.makeText(MeOfCommentListActivity.this, "拉取数据数据失败!!!", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setContentView(R.layout.comment_me_list_layout);
		
		top_bar_left_btn = (ImageView)findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		
		top_bar_tv = (TextView)findViewById(R.id.top_bar_tv);
		top_bar_tv.setText("我的点评");
		resultAdapter = new CommentMeListAdapter();
		comment_list_lv = (ListView) findViewById(R.id.comment_list_lv);
		comment_list_lv.setAdapter(resultAdapter);
		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips  = (TextView) requestingView.findViewById(R.id.requstingWaitTips);
		// Must be assigned before sendGetCommentMeService runs, because that method builds the URL
		// from it.
		uid  = getIntent().getStringExtra("UID_KEY");
		// The screen starts with the wait view hidden; showWaitMsg shows it only once a request is
		// actually sent.
		hideWaitMsg();
		sendGetCommentMeService();
	}
	@Override
	public void onClick(View v) {
		// Taps that CheckDoubleClick treats as too close to the previous one are dropped, so a
		// double tap on the back button calls finish once.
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
	 * No request is sent when the network is down or no account is logged in; in both cases only a
	 * message appears and the list is left as it was. The account only decides whether to send;
	 * the URL uses the uid field.
	 */
	private void sendGetCommentMeService() {
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
		} else {
			UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
			if (userAcountInfo == null) {
				Toast.makeText(MeOfCommentListActivity.this, "收藏失败，请登录",
						Toast.LENGTH_LONG).show();
			} else {
				showWaitMsg(R.string.load_tip);
				HttpUtils http = new HttpUtils();
				// 10*1000 gives 10,000 ms, so the same GET repeated within ten seconds can be
				// answered from the HttpUtils cache.
				http.configCurrentHttpCacheExpiry(10*1000);
				// Uri.encode escapes the uid, so characters such as '/' or spaces stay inside one
				// path segment.
				String url = "http://203.0.113.10:8000/api/comment/getMyCommentList/uid/" + Uri.encode(uid);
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
									Toast.makeText(MeOfCommentListActivity.this, "获取评论失败",
											Toast.LENGTH_SHORT).show();
									return;
								}
								// optString returns "" for a missing key, so an absent status
								// fails the "0" check the same way an error code does.
								String status = jsonObject.optString("status");
								if (!"0".equals(status)) {
									Toast.makeText(MeOfCommentListActivity.this, "获取评论失败",
											Toast.LENGTH_SHORT).show();
									return;
								}
								// An empty or missing data field returns quietly, with no toast
								// and no adapter refresh.
								String data = jsonObject.optString("data");
								if (TextUtils.isEmpty(data)) {
									return;
								}
								JSONObject jsonObject1=JsonParserUtil.getJSONObject(data);
								if(jsonObject1==null){
									Toast.makeText(MeOfCommentListActivity.this, "获取评论失败",
											Toast.LENGTH_SHORT).show();
									return;
								}
								String list = jsonObject1.optString("list");
								if (TextUtils.isEmpty(list)) {
									Toast.makeText(MeOfCommentListActivity.this, "获取评论失败",
											Toast.LENGTH_SHORT).show();
									return;
								}
								// If Gson throws, this stays null. A failure toast is shown, but
								// execution still reaches the handler message, which refreshes the
								// unchanged list.
								ArrayList<CommentMeModel> myCommentMeModels = null;
								try {
									Gson gson = new Gson();
									myCommentMeModels = gson.fromJson(list,
											new TypeToken<ArrayList<CommentMeModel>>() {
											}.getType());
								} catch (Exception e) {
									Toast.makeText(MeOfCommentListActivity.this, "获取评论失败",
											Toast.LENGTH_SHORT).show();
								}
								// Only a non-empty result replaces the list. For example, with 3
								// rows already shown and a response list of "[]", the 3 rows
								// remain.
								if (myCommentMeModels != null
										&& !myCommentMeModels.isEmpty()) {
									Toast.makeText(MeOfCommentListActivity.this, "获取评论成功",
											Toast.LENGTH_SHORT).show();
									CommentMeModels.clear();
									nameHashMap.clear();
									CommentMeModels.addAll(myCommentMeModels);
								}
								mHandler.sendEmptyMessage(MSG_GET_CDATA_LIST_SUCC);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A failed request leaves CommentMeModels untouched and sends
								// nothing to mHandler.
								LogUtils.d("onFailure:" + msg);
								Toast.makeText(MeOfCommentListActivity.this, "获取点评失败",
										Toast.LENGTH_LONG).show();
								hideWaitMsg();
							}
						});
			}
		}
	}
	/**
	 * If the view is already showing, only the text is swapped, so repeated calls do not toggle
	 * it.
	 */
	private void showWaitMsg(int textid) {
		if (requestingView.getVisibility() != View.VISIBLE) {
			requestingView.setVisibility(View.VISIBLE);
		}
		requestingTips.setText(textid);
	}

	private void hideWaitMsg() {
		if (requestingView.getVisibility() == View.VISIBLE) {
			requestingView.setVisibility(View.GONE);
			requestingTips.setText(null);
		}
	}
	/**
	 * Reads the outer CommentMeModels list directly. getCount is its size and getItemId is simply
	 * the position.
	 */
	private class CommentMeListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return (CommentMeModels != null) ? CommentMeModels.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// Returns null only for an empty list, and then getCount is 0, so the ListView asks
			// for no items.
			return (CommentMeModels != null && !CommentMeModels.isEmpty()) ? CommentMeModels.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view ;
			// A fresh row is inflated on every call instead of reusing convertView, so
			// comment_root starts empty before the TextViews below are added.
			view = inflater.inflate(R.layout.me_of_comment_list_item, null);
			TextView comment_name= (TextView) view.findViewById(R.id.comment_name);
			LinearLayout comment_root = (LinearLayout) view.findViewById(R.id.comment_root_view);
			CommentMeModel commentModel =(CommentMeModel) getItem(position);
			if(commentModel != null && !TextUtils.isEmpty(commentModel.name)){
				comment_name.setText(commentModel.name);
				
			}
			if(commentModel != null && commentModel.comments != null) {
				TextView tv;
				// Adds one TextView per CommentModel in list order. A null comments list adds none
				// and leaves only the name.
				for(CommentModel item : commentModel.comments){
					tv = new TextView(MeOfCommentListActivity.this);
					tv.setText(item.content);
					tv.setTextColor(Color.parseColor("#333333"));
					// getPixelFromDip converts 5 dp to pixels, and that number is passed to
					// setTextSize, whose default unit is sp.
					tv.setTextSize(DeviceUtil.getPixelFromDip(5.0F, MeOfCommentListActivity.this));
					comment_root.addView(tv);
				}
			}
			return view;
		}
	}

}
