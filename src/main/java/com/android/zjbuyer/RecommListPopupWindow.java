/*
 * Shows a fixed-size popup listing recommended companies, taken from the session cache of the main
 * page model. The constructor builds the views, loads the cached list and sizes the window to 250
 * by 420 dp, focusable and with a transparent background. A main-looper handler hides the loading
 * view 500 ms after loading and refreshes the list on success. Tapping a row starts the company
 * detail activity with that company's user id as "COMPANY_UID".
 */
package com.android.zjbuyer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.zjbuyer.model.RecommCommpanyInfo;
import com.android.zjbuyer.page.info.RecommCommpanyInfoDetailedActivity;
import com.android.zjbuyer.pagemodel.PageSessionCache;
import com.android.zjbuyer.utils.DeviceUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class RecommListPopupWindow extends PopupWindow {

	private LayoutInflater inflater;
	
	/**
	 * Filled once in the constructor from the session cache; the adapter reads this list directly.
	 */
	ArrayList<RecommCommpanyInfo> commpanyInfoModels = new ArrayList<RecommCommpanyInfo>();
	
	private ImageView cancel_icon_im;
	
	private ListView company_recomm_list_lv;
	
	private View loading_view ;
	
	private CompanyRecommListAdapter resultAdapter;
	
	private static final int MSG_GET_CDATA_LIST_SUCC = 1;
	private static final int MSG_GET_CDATA_LIST_FAILED = 2;

	
	@SuppressWarnings("deprecation")
	public RecommListPopupWindow(final Activity context) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View company_recomm_list_layout = inflater.inflate(R.layout.company_recomm_list_layout, null) ;
		
		View empty_list_tip_view = company_recomm_list_layout.findViewById(R.id.empty_list_tip_view);
		// Stays visible until the handler's delayed success or failure message hides it.
		loading_view = company_recomm_list_layout.findViewById(R.id.requstingWaitView);
		cancel_icon_im = (ImageView)company_recomm_list_layout.findViewById(R.id.cancel_icon_im);
		cancel_icon_im.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("Instantiatable")
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		resultAdapter = new CompanyRecommListAdapter();
		company_recomm_list_lv = (ListView)company_recomm_list_layout.findViewById(R.id.company_recomm_list_lv);
		// The empty tip appears whenever the adapter reports zero companies, including when the
		// cache held none.
		company_recomm_list_lv.setEmptyView(empty_list_tip_view);
		company_recomm_list_lv.setAdapter(resultAdapter);
		company_recomm_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The company comes from the row's tag, set in getView, rather than from the
				// adapter position.
				RecommCommpanyInfo recommCommpanyInfo = (RecommCommpanyInfo) view.getTag();
				if (recommCommpanyInfo != null) {
					LogUtils.d("OnCompanyMarkClick::" + recommCommpanyInfo.user_id);
					Intent go_to_commpanyInfo_intent = new Intent(context, RecommCommpanyInfoDetailedActivity.class);
					go_to_commpanyInfo_intent.putExtra("COMPANY_UID", recommCommpanyInfo.user_id);
					context.startActivity(go_to_commpanyInfo_intent);
				}
			}
			
		});
		// mHandler is already assigned here because instance field initializers run after super()
		// and before the rest of the constructor body.
		pullDataFromBateData();
		setContentView(company_recomm_list_layout);
		// 设置弹出窗体的宽和高
		/*
		 * 设置弹出窗体的宽度
		 */
		this.setWidth(DeviceUtil.getPixelFromDip(250,context));
		/*
		 * 设置弹出窗体的高度
		 */
		this.setHeight(DeviceUtil.getPixelFromDip(420,context));

		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		/*
		 * 设置弹出窗体的背景
		 */
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// The popup is focusable and has a transparent background drawable.
		this.setBackgroundDrawable(dw);

		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}

		});
	}
	/**
	 * Both outcomes hide the loading view, but only success refreshes the list; on failure the
	 * empty tip stays.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_CDATA_LIST_SUCC:
				if(loading_view.getVisibility() == View.VISIBLE){
					loading_view.setVisibility(View.GONE);
				}
				resultAdapter.notifyDataSetChanged();
				break;
			case MSG_GET_CDATA_LIST_FAILED:
				if(loading_view.getVisibility() == View.VISIBLE){
					loading_view.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	private void pullDataFromBateData(){
		// A missing cache object or a null or empty recommends list both count as failure and
		// leave the list empty.
		if(PageSessionCache.getInstance().getGlobleMainPageModelSessionCache() == null){
			mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED, 500);
		}else{
			ArrayList<RecommCommpanyInfo> recommends = PageSessionCache.getInstance().getGlobleMainPageModelSessionCache().recommends;
			// Clearing before adding makes the list mirror the cache rather than append to earlier
			// contents.
			commpanyInfoModels.clear();
			if(recommends != null && !recommends.isEmpty()){
				commpanyInfoModels.addAll(recommends);
				mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_SUCC, 500);
			}else{
				mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED, 500);
			}
		}
	}
	private class CompanyRecommListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commpanyInfoModels != null ? commpanyInfoModels
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return commpanyInfoModels != null
					&& !commpanyInfoModels.isEmpty() ? commpanyInfoModels
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater
					.inflate(R.layout.recommd_commpany_item, null);
			TextView commpanyTv = (TextView) view
					.findViewById(R.id.commpany_name_tv);
			RecommCommpanyInfo commanyModel = (RecommCommpanyInfo) getItem(position);
			if (!TextUtils.isEmpty(commanyModel.name)) {
				String name = commanyModel.name;
				// Names longer than 6 characters keep their first 6 plus "...", so an 8-character
				// name shows as 9 characters.
				if (name.length() > 6) {
					name = name.substring(0, 6).concat("...");
				}
				commpanyTv.setText(name);
			}
			// The tag carries the model to the item click listener.
			view.setTag(commanyModel);
			return view;
		}
	}
}
