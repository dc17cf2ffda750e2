/*
 * Shows the buyers held in the session-cached main page model as a list, and tapping a row starts
 * a call to that buyer's mobile number. Each resume clears the shared BuyerInfos list, shows the
 * wait view, copies the cached buyers in, and posts a success or failure message to the
 * main-thread handler after 500 ms. The handler hides the wait view and refreshes the adapter,
 * which reads BuyerInfos directly. Each row carries its BuyerInfo as the view tag for the click
 * listener, and back press asks for confirmation before finishing.
 */
package com.android.zjbuyer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.android.zjbuyer.model.BuyerInfo;
import com.android.zjbuyer.pagemodel.PageSessionCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BuyerListActivity extends Activity {

	private final static int MSG_GET_CDATA_LIST_SUCC = 1;
	private final static int MSG_GET_CDATA_LIST_FAILED = 2;

	private LayoutInflater inflater;

	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;

	private ListView buyer_list_lv;
	private BuyerListAdapter resultAdapter;

	private View requestingView = null;
	private TextView requestingTips = null;

	/**
	 * Filled by pullDataFromBateData and read by the adapter; the list view only learns of changes
	 * when the handler calls notifyDataSetChanged.
	 */
	ArrayList<BuyerInfo> BuyerInfos = new ArrayList<BuyerInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = getLayoutInflater();
		setContentView(R.layout.buyer_list_layout);

		top_bar_left_btn = (ImageView) this.findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setVisibility(View.INVISIBLE);

		top_bar_tv = (TextView) this.findViewById(R.id.top_bar_tv);
		top_bar_tv.setText(R.string.main_buyer);

		resultAdapter = new BuyerListAdapter();
		View empty_list_tip_view = this.findViewById(R.id.empty_list_tip_view);
		buyer_list_lv = (ListView) this.findViewById(R.id.buyer_list_lv);
		// The empty view takes over whenever the adapter count is 0, as after any failed pull.
		buyer_list_lv.setEmptyView(empty_list_tip_view);
		buyer_list_lv.setAdapter(resultAdapter);

		buyer_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the tag set in getView rather than the position; a row with no tag does
				// nothing.
				BuyerInfo buyerInfo = (BuyerInfo) view.getTag();
				if (buyerInfo != null) {
					// Builds a tel: URI from the stored mobile number, so a number such as 12345
					// becomes tel:12345.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + buyerInfo.mobilephone));
					startActivity(intent);
				}
			}
		});

		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView) requestingView.findViewById(R.id.requstingWaitTips);
		// The wait view starts hidden; onResume shows it again through pullDataFromBateData.
		hideWaitMsg();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Runs on every resume, so the list is rebuilt from the cache each time the activity
		// returns to the front.
		pullDataFromBateData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Bound to the main looper, so the view updates below run on the UI thread even though the
	 * messages are posted with a delay.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_CDATA_LIST_SUCC:
				hideWaitMsg();
				resultAdapter.notifyDataSetChanged();
				break;

			case MSG_GET_CDATA_LIST_FAILED:
				hideWaitMsg();
				// The failure path also refreshes, so the cleared list shows the empty view
				// instead of stale rows.
				resultAdapter.notifyDataSetChanged();
				Toast.makeText(BuyerListActivity.this, "拉取数据数据失败!!!", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}

	};

	private void pullDataFromBateData() {
		showWaitMsg(R.string.load_tip);
		// Clearing before the cache check means any failure leaves an empty list.
		BuyerInfos.clear();

		if (PageSessionCache.getInstance().getGlobleMainPageModelSessionCache() == null) {
			// A missing cache counts as a failure; the 500 ms delay keeps the wait view up at
			// least that long.
			mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED, 500);
		} else {

			ArrayList<BuyerInfo> buyerInfos = PageSessionCache.getInstance().getGlobleMainPageModelSessionCache().ouerBuyer;

			if (buyerInfos != null) {
				BuyerInfos.addAll(buyerInfos);
			}
			// A null cached list and an empty one both end as failure.
			if (BuyerInfos == null || BuyerInfos.isEmpty()) {
				mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED, 500);
			} else {
				mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_SUCC, 500);
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Only the positive button finishes the activity; the negative listener is empty, so that
		// button just closes the dialog.
		new AlertDialog.Builder(this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private class BuyerListAdapter extends BaseAdapter {

		public BuyerListAdapter() {
		}

		@Override
		public int getCount() {
			return BuyerInfos != null ? BuyerInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (BuyerInfos != null && !BuyerInfos.isEmpty()) ? BuyerInfos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.buyer_list_item, null);
			TextView commpanyTv = (TextView) view.findViewById(R.id.buyer_name_id);
			TextView phoneTv = (TextView) view.findViewById(R.id.buyer_phone_id);

			BuyerInfo buyerInfo = (BuyerInfo) getItem(position);

			// An empty name or phone leaves that text view with whatever text the layout gives it.
			if (!TextUtils.isEmpty(buyerInfo.name)) {
				commpanyTv.setText(buyerInfo.name);
			}

			if (!TextUtils.isEmpty(buyerInfo.mobilephone)) {
				phoneTv.setText(buyerInfo.mobilephone);
			}

			view.setTag(buyerInfo);

			return view;
		}

	}

	private void showWaitMsg(int textid) {
		// The visibility checks let show and hide be called repeatedly; hide clears the tip text
		// only when the view was visible.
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
}
