/*
 * Shows a list of comments for the user whose id arrives in the launching intent under "UID_KEY",
 * fetched once from a remote service when the screen is created. onCreate wires the top bar and
 * list, then sendGetCommentMeService issues a GET whose callback parses nested JSON with Gson. The
 * parsed per-user entries are flattened into CommentModels and a user-id-to-name map, and these
 * two collections are shared with the inner adapter. A message to mHandler then hides the wait
 * view and tells the adapter to redraw. A back button in the top bar closes the screen.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.model.CommentMeModel;
import com.android.zjbuyer.model.CommentModel;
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

public class CommentMeListActivity extends Activity implements
		View.OnClickListener {

	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;
	private View requestingView = null;
	private TextView requestingTips = null;
	private CommentMeListAdapter resultAdapter;
	private ListView comment_list_lv;
	private String uid;
	private LayoutInflater inflater;

	/**
	 * Holds the per-user entries from the last non-empty response; it is replaced wholesale, not
	 * merged, when a response is parsed.
	 */
	ArrayList<CommentMeModel> CommentMeModels = new ArrayList<CommentMeModel>();

	/**
	 * Flattened list of every comment from all entries; this, not CommentMeModels, is what the
	 * adapter counts and renders, one row per comment.
	 */
	ArrayList<CommentModel> CommentModels = new ArrayList<CommentModel>();
	// Maps a commenter's user id to the display name
	HashMap<String, String> nameHashMap = new HashMap<String, String>();

	private static final int MSG_GET_CDATA_LIST_SUCC = 1;
	private static final int MSG_GET_CDATA_LIST_FAILED = 2;

	/**
	 * Bound to the main looper, so hideWaitMsg and notifyDataSetChanged run on the UI thread
	 * whichever thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_CDATA_LIST_SUCC:
				CommentMeListActivity.this.hideWaitMsg();
				CommentMeListActivity.this.resultAdapter.notifyDataSetChanged();
				break;
			case MSG_GET_CDATA_LIST_FAILED:
				CommentMeListActivity.this.hideWaitMsg();
				Toast.makeText(CommentMeListActivity.this, "拉取数据数据失败!!!",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = getLayoutInflater();
		setContentView(R.layout.comment_me_list_layout);
		top_bar_left_btn = (ImageView) this.findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_tv = (TextView) this.findViewById(R.id.top_bar_tv);
		// A missing or empty title extra falls back to the built-in default title.
		String title = getIntent().getStringExtra("action_bar_title");
		if (!TextUtils.isEmpty(title)) {
			top_bar_tv.setText(title);
		} else {
			top_bar_tv.setText("我的点评");
		}
		
		resultAdapter = new CommentMeListAdapter();
		comment_list_lv = (ListView) this.findViewById(R.id.comment_list_lv);
		comment_list_lv.setAdapter(resultAdapter);
		this.requestingView = this.findViewById(R.id.requstingWaitView);
		this.requestingTips = (TextView) requestingView
				.findViewById(R.id.requstingWaitTips);

		uid = getIntent().getStringExtra("UID_KEY");
		// Clears any wait view the layout starts with. If the network check in the request fails,
		// the view stays hidden and only a toast is shown.
		this.hideWaitMsg();
		this.sendGetCommentMeService();
	}


	@Override
	public void onClick(View v) {
		// Taps that CheckDoubleClick reports as too fast are dropped, so a double tap cannot
		// finish the screen twice.
		if (CheckDoubleClick.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Steps in onSuccess run in order: outer JSON, then status, then "data", then "list", then a
	 * Gson parse. Each failed step returns early with a toast, except an empty "data", which
	 * returns silently.
	 */
	private void sendGetCommentMeService() {
		if (false == DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
			return;
		}
		this.showWaitMsg(R.string.load_tip);
		HttpUtils http = new HttpUtils();
		 // 10*1000 is 10,000 ms, so a repeat of the same GET URL within ten seconds may be
		 // answered from the HTTP cache.
		 http.configCurrentHttpCacheExpiry(10*1000);
		http.send(
				HttpRequest.HttpMethod.GET,
				"http://203.0.113.1:8000/api/comment/getCommentMeList/uid/"
						+ Uri.encode(uid),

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
						CommentMeListActivity.this.hideWaitMsg();
						String result = responseInfo.result;
						JSONObject jsonObj = JsonParserUtil.getJSONObject(result);
						if (null == jsonObj) {
							Toast.makeText(CommentMeListActivity.this, "获取评论失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						String statusCode = jsonObj.optString("status");
						// optString yields "" when "status" is absent, so only an explicit "0"
						// passes; a missing status is treated as failure.
						if (!"0".equals(statusCode)) {
							Toast.makeText(CommentMeListActivity.this, "获取评论失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						String dataObjStr = jsonObj.optString("data");
						if (TextUtils.isEmpty(dataObjStr)) {
							return;
						}
						JSONObject dataObj = JsonParserUtil
								.getJSONObject(dataObjStr);
						if (null == dataObj) {
							Toast.makeText(CommentMeListActivity.this, "获取评论失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						String CommentMeListStr = dataObj.optString("list");
						if (TextUtils.isEmpty(CommentMeListStr)) {
							Toast.makeText(CommentMeListActivity.this, "获取评论失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// A Gson exception is swallowed and leaves this null, which the check
						// below treats the same as an empty list.
						ArrayList<CommentMeModel> myCommentMeModels = null;
						try {
							Gson gson = new Gson();
							myCommentMeModels = gson.fromJson(
									CommentMeListStr,
									new TypeToken<ArrayList<CommentMeModel>>() {
									}.getType());
						} catch (Exception e) {
						}
						if (null != myCommentMeModels
								&& !myCommentMeModels.isEmpty()) {
							Toast.makeText(CommentMeListActivity.this, "获取评论成功",
									Toast.LENGTH_SHORT).show();
							// Both collections are cleared before refilling so names from an
							// earlier response cannot linger; CommentModels is only appended to
							// here.
							CommentMeModels.clear();
							nameHashMap.clear();
							CommentMeModels.addAll(myCommentMeModels);
							// Example: two entries with 2 and 3 comments give 5 rows. If two
							// entries share a user_id, the later name overwrites the earlier one.
							for (CommentMeModel cmodel : CommentMeModels) {
								CommentModels.addAll(cmodel.comments);
								nameHashMap.put(cmodel.user_id, cmodel.name);
							}
						}
						// Sent even when the parsed list was null or empty; the adapter then
						// redraws with unchanged data.
						mHandler.sendEmptyMessage(MSG_GET_CDATA_LIST_SUCC);

					}

					// Only logs, toasts and hides the wait view; the list keeps whatever it showed
					// before.
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:" + msg);
						Toast.makeText(CommentMeListActivity.this, "获取收藏失败",
								Toast.LENGTH_LONG).show();
						CommentMeListActivity.this.hideWaitMsg();
					}
		});
	}

	/**
	 * Updates the tip text on every call, but toggles visibility only when the view is not already
	 * shown.
	 */
	private void showWaitMsg(int textid) {
		if (this.requestingView.getVisibility() != View.VISIBLE) {
			this.requestingView.setVisibility(View.VISIBLE);
		}
		this.requestingTips.setText(textid);
	}

	/**
	 * Text is cleared only when the view was visible, so calling this twice, as onSuccess and the
	 * handler do, has no further effect.
	 */
	private void hideWaitMsg() {
		if (this.requestingView.getVisibility() == View.VISIBLE) {
			this.requestingView.setVisibility(View.GONE);
			this.requestingTips.setText(null);
		}
	}

	
	/**
	 * Reads the activity's CommentModels and nameHashMap directly; it holds no data of its own.
	 */
	private class CommentMeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CommentModels != null ? CommentModels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return CommentModels != null && !CommentModels.isEmpty() ? CommentModels
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.comment_me_list_item, null);
			TextView comment_name = (TextView) view
					.findViewById(R.id.comment_name);
			TextView comment_time = (TextView) view
					.findViewById(R.id.comment_time);
			TextView comment_comment = (TextView) view
					.findViewById(R.id.comment_comment);

			CommentModel commentModel = (CommentModel) getItem(position);
			if ((commentModel != null) && !TextUtils.isEmpty(commentModel.content)) {
				comment_comment.setText(commentModel.content);
			}
			if (commentModel != null && !TextUtils.isEmpty(commentModel.create_format)) {
				comment_time.setText(commentModel.create_format);
			}

			// The name comes from the map filled in onSuccess, keyed by the comment's own user_id.
			// A key with no entry gives null, which leaves the name view empty.
			if (commentModel != null && !TextUtils.isEmpty(commentModel.user_id)) {

				String name = nameHashMap.get(commentModel.user_id);
				comment_name.setText(name);
			}
			return view;
		}
	}

}
