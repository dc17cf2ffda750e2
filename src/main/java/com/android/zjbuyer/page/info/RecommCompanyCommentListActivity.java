/*
 * Shows the comments attached to one id passed in the launching intent, and lets the user post a
 * new comment. onCreate reads that id into cid and then fetches a list of per-user groups. Every
 * group's comments are flattened into CommentModels, and each group's user_id is mapped to its
 * name in nameHashMap; the adapter renders rows from these two structures. The list refresh is
 * posted to a main-looper Handler, and a shared overlay (requestingView) is shown while a request
 * runs. Posting sends uid, cid and the text, and closes the screen when the server reports status
 * "0".
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.zjbuyer.utils.MyInputMethodManager;
import com.android.zjbuyer.utils.WindowWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RecommCompanyCommentListActivity extends Activity implements
		View.OnClickListener {
	private LayoutInflater inflater;

	private ImageView top_bar_left_btn;

	private TextView top_bar_tv;

	private EditText comment_input_et;

	private CommentMeListAdapter resultAdapter;
	private ListView comment_list_lv;
	
	
	private View requestingView;

	private TextView requestingTips;
	
	private static final int MSG_GET_CDATA_LIST_SUCC = 1;

	private static final int MSG_GET_CDATA_LIST_FAILED = 2;
	
	/**
	 * Raw groups from the last non-empty fetch; each group contributes its comments to
	 * CommentModels and its name to nameHashMap.
	 */
	ArrayList<CommentMeModel> CommentMeModels = new ArrayList<CommentMeModel>();

	/**
	 * Flattened rows backing the adapter: two groups holding 2 and 3 comments give 5 list rows.
	 */
	ArrayList<CommentModel> CommentModels = new ArrayList<CommentModel>();

	/**
	 * Maps a comment's user_id to the name of the group it came from; a later group with the same
	 * user_id overwrites the earlier name.
	 */
	HashMap<String, String> nameHashMap = new HashMap<String, String>();
	
	/**
	 * Id taken from the "UID_KEY" extra. It is the path segment of the list request and the cid
	 * field of a new comment, so both calls depend on it.
	 */
	private String cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setContentView(R.layout.recomm_company_comment_list_layout);
		top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);

		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		top_bar_tv.setText("企业评论");
		
		comment_input_et = (EditText)findViewById(R.id.comment_input_et);
		findViewById(R.id.comment_input_tv).setOnClickListener(this);
		
		resultAdapter = new CommentMeListAdapter();
		comment_list_lv = (ListView)findViewById(R.id.comment_list_lv);
		comment_list_lv.setAdapter(resultAdapter);
		
		// requestingView must be looked up before hideWaitMsg and the first request, because both
		// wait helpers dereference it.
		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView) requestingView
				.findViewById(R.id.requstingWaitTips);
		
		
		// Read once here; a missing extra leaves cid null, and sendCommitService then refuses to
		// post.
		cid = getIntent().getStringExtra("UID_KEY");
		
		MyInputMethodManager.showSoftInput(this, comment_input_et);
		
		// Forces the overlay hidden whatever the layout default is, before sendGetCommentMeService
		// shows it with the loading text.
		hideWaitMsg();
		
		sendGetCommentMeService();
	}

	@Override
	public void onClick(View v) {
		// Returns early when CheckDoubleClick flags the tap as a fast repeat, so neither button
		// acts on it.
		if (CheckDoubleClick.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.comment_input_tv:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(comment_input_et.getWindowToken(), 0); // 强制隐藏键盘

			String feedContents = comment_input_et.getText()
					.toString();
			// Whitespace-only input trims to nothing and is rejected with a toast instead of being
			// sent.
			feedContents = feedContents.trim();
			if (TextUtils.isEmpty(feedContents)) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_LONG)
						.show();
				return;
			}
			sendCommitService(feedContents);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts feeds as the comment text after three early exits: no network, no cid, or no logged-in
	 * user. Each exit is reported with a toast and happens before the overlay is shown.
	 */
	private void sendCommitService(String feeds){
        if(! DeviceUtil.isNetworkAvailable(this)){
            WindowWrapper.getInstance().showText(this,
                            R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(cid)){
        	Toast.makeText(this, "提交评论失败", Toast.LENGTH_LONG)
			.show();
        	return;
        }
        UserAcountInfo userAcountInfo = BusinessController
				.getUserAcountInfo();
		if (userAcountInfo == null) {
			Toast.makeText(this, "提交评论失败,用户尚未登录", Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		String uid = userAcountInfo.uid;
        // This overlay is hidden again only on the failure paths; on success the activity finishes
        // instead.
        showWaitMsg(R.string.commit_doing);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("content", feeds);
        
        HttpUtils http = new HttpUtils();
        // Sets the cache expiry for this HttpUtils instance to 10 * 1000 = 10000 ms.
        http.configCurrentHttpCacheExpiry(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.10:8000/api/comment/add",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                      
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("response:"+responseInfo.result);
                        String json = responseInfo.result;
                        JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
                        if(jsonObject == null){
                            hideWaitMsg();
                            Toast.makeText(RecommCompanyCommentListActivity.this, "提交评论失败", Toast.LENGTH_LONG).show();
                        }else {
                            String status = jsonObject.optString("status");
                            // Only a status of exactly "0" counts as success; anything else keeps
                            // the screen open with the typed text so it can be sent again.
                            if(!"0".equals(status)){
                                hideWaitMsg();
                                Toast.makeText(RecommCompanyCommentListActivity.this, "提交评论失败", Toast.LENGTH_LONG).show();
                            }else {
                            	Toast.makeText(RecommCompanyCommentListActivity.this, "提交评论成功", Toast.LENGTH_LONG).show();	
                            	// Finishing right after success means this screen never reloads
                            	// its list to show the new comment.
                            	finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        hideWaitMsg();
                        Toast.makeText(RecommCompanyCommentListActivity.this, "提交评论失败", Toast.LENGTH_LONG).show();	
                    }
                });
	}
	
	/**
	 * Loads the comment groups for cid and fills the list. The response is expected as status plus
	 * data, with data holding a list of groups.
	 */
	private void sendGetCommentMeService() {
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
			return;
		}

		showWaitMsg(R.string.load_tip);
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);

		http.send(
				HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:8000/api/comment/getCommentMeList/uid/"
						+ Uri.encode(cid),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response:" + responseInfo.result);
						// Hidden as soon as any response arrives, so every branch below runs with
						// the overlay already gone.
						hideWaitMsg();
						String json = responseInfo.result;
						JSONObject jsonObject = JsonParserUtil
								.getJSONObject(json);
						if (jsonObject == null) {
							Toast.makeText(RecommCompanyCommentListActivity.this, "获取收藏失败",
									Toast.LENGTH_LONG).show();
						} else {
							String status = jsonObject.optString("status");
							if (!"0".equals(status)) {
								Toast.makeText(RecommCompanyCommentListActivity.this,
										"获取收藏失败", Toast.LENGTH_LONG).show();
							} else {
								// data and list are read as text via optString and parsed again,
								// so each nested level gets its own empty or null check with the
								// same failure toast.
								String data = jsonObject.optString("data");
								if (!TextUtils.isEmpty(data)) {
									JSONObject jsonObject1 = JsonParserUtil
											.getJSONObject(data);
									if(jsonObject1 == null){
										Toast.makeText(RecommCompanyCommentListActivity.this,
												"获取收藏失败", Toast.LENGTH_LONG).show();
									}else {
										String list = jsonObject1.optString("list");
										if(TextUtils.isEmpty(list)){
											Toast.makeText(RecommCompanyCommentListActivity.this,
													"获取收藏失败", Toast.LENGTH_LONG).show();
										}else {
											
											ArrayList<CommentMeModel> myCommentMeModels = null;
											// A malformed list is caught here: myCommentMeModels
											// stays null, the refresh below still fires, and the
											// previous rows stay in place.
											try {
												Gson gson = new Gson();
												myCommentMeModels = gson
														.fromJson(
																list,
																new TypeToken<ArrayList<CommentMeModel>>() {
																}.getType());
											} catch (Exception e) {
												Toast.makeText(RecommCompanyCommentListActivity.this,
														"获取收藏失败", Toast.LENGTH_LONG).show();
											}

											// Existing groups and names are replaced only when the
											// parsed list is non-empty, so an empty result keeps
											// whatever was shown before.
											if (myCommentMeModels != null
													&& !myCommentMeModels.isEmpty()) {
												Toast.makeText(RecommCompanyCommentListActivity.this,
														"获取收藏成功", Toast.LENGTH_LONG).show();
												CommentMeModels.clear();
												nameHashMap.clear();
												CommentMeModels
														.addAll(myCommentMeModels);
												
												// Each group appends all of its comments in order,
												// so rows appear grouped by user in the order the
												// server returned the groups.
												for(CommentMeModel commentMeModel:CommentMeModels){
													CommentModels.addAll(commentMeModel.comments);
													nameHashMap.put(commentMeModel.user_id, commentMeModel.name);
												}
												
										
											}
											
											// Hands the refresh to mHandler, which updates the
											// adapter on the main thread; this also runs for empty
											// or unparseable lists.
											mHandler.sendEmptyMessage(MSG_GET_CDATA_LIST_SUCC);
											return;
										}
									}

								}

							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:" + msg);
						Toast.makeText(RecommCompanyCommentListActivity.this, "获取收藏失败",
								Toast.LENGTH_LONG).show();
						hideWaitMsg();
					}
				});
	}	
	/**
	 * Shows the overlay if needed and always replaces its text, so a second call while it is
	 * visible just swaps the message.
	 */
	private void showWaitMsg(int textid) {
		if (requestingView.getVisibility() != View.VISIBLE) {
			requestingView.setVisibility(View.VISIBLE);
		}
		requestingTips.setText(textid);
	}

	/**
	 * Acts only when the overlay is visible, and clears its text so the next showWaitMsg starts
	 * fresh.
	 */
	private void hideWaitMsg() {
		if (requestingView.getVisibility() == View.VISIBLE) {
			requestingView.setVisibility(View.GONE);
			requestingTips.setText(null);
		}
	}
	/**
	 * Renders one row per entry of CommentModels, not one per group; the name comes from
	 * nameHashMap rather than from the comment itself.
	 */
	private class CommentMeListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return CommentModels != null ? CommentModels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing when the list is empty; a non-empty list still
			// needs a position inside its bounds.
			return (CommentModels != null && !CommentModels.isEmpty()) ? CommentModels
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.comment_me_list_item, null);

			TextView comment_name = (TextView) convertView
					.findViewById(R.id.comment_name);

			TextView comment_time = (TextView) convertView
					.findViewById(R.id.comment_time);

			TextView comment_comment = (TextView) convertView
					.findViewById(R.id.comment_comment);

			CommentModel commentModel = (CommentModel) getItem(position);

			// Empty content or time leaves that TextView with whatever text the row layout
			// defines.
			if (commentModel != null
					&& !TextUtils.isEmpty(commentModel.content)) {
				comment_comment.setText(commentModel.content);
			}
			
			if (commentModel != null
					&& !TextUtils.isEmpty(commentModel.create_format)) {
				comment_time.setText(commentModel.create_format);
			}
			if (commentModel != null
					&& !TextUtils.isEmpty(commentModel.user_id)) {
				
				// A user_id with no entry in nameHashMap yields null, which clears the name field.
				String name = nameHashMap.get(commentModel.user_id);
				comment_name.setText(name);
				
			}
			return convertView;
		}
	}
	/**
	 * Bound to the main Looper, so adapter and overlay changes run on the UI thread whichever
	 * thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GET_CDATA_LIST_SUCC: {
				hideWaitMsg();
				// Makes the ListView re-query getCount and getView over the updated CommentModels.
				resultAdapter.notifyDataSetChanged();
				break;
			}
			case MSG_GET_CDATA_LIST_FAILED:
				hideWaitMsg();
				Toast.makeText(RecommCompanyCommentListActivity.this,
						"拉取数据数据失败!!!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
