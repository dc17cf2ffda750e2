/*
 * Shows a company's main businesses, passed in as a JSON array in the launching intent, as a grid
 * of three labels per row. In edit mode the user can add typed entries, delete entries and save
 * the whole list. onCreate must run init before findView, because findView picks the title and
 * control visibility from isRecomm and draws mBuzList. Every change to mBuzList is followed by
 * refreshMainBuzView, which rebuilds the grid from scratch. A delete sends its own GET request
 * right away, while additions reach the server only when the right top-bar button posts the full
 * list; a successful save returns the new JSON to the caller and finishes.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.model.BusinessTypeModel;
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

import org.json.JSONObject;

public class CommpanyMainBusinessActivity extends Activity implements 
		View.OnClickListener{

	private ImageView top_bar_left_btn = null;

	/**
	 * Never null after init: a missing or unparseable extra leaves it empty. It is shared by the
	 * grid builder, the add and delete handlers and the save serializer.
	 */
	private ArrayList<BusinessTypeModel> mBuzList;
	
	/**
	 * Taken from the "isRecommt" extra. When true the screen is read-only: no save button, no
	 * search bar and no delete listeners on the labels.
	 */
	boolean isRecomm;
	private TextView top_bar_tv;
	private ImageView top_bar_right_btn;
	private View requestingView = null;
	private TextView requestingTips = null;
	
	private LinearLayout hot_product_list_root_view;
	private LayoutInflater inflater;
	
	private EditText search_text;
	private View schedule_search_add;
	private String keyword;
	/**
	 * Trimmed text of the search box, or empty when the box is blank. The add button adds exactly
	 * this string.
	 */
	private String currentSearchStr;
	
	private static final int MSG_GET_CDATA_LIST_FAILED = 2;
	private static final int MSG_GET_CDATA_LIST_SUCC = 1;
	/**
	 * Every message, whatever its what value, hides the add button and the soft keyboard on the
	 * main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				CommpanyMainBusinessActivity.this.schedule_search_add
				.setVisibility(View.GONE);

		MyInputMethodManager.hideSoftInput(
				CommpanyMainBusinessActivity.this, search_text);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commpany_main_business_layout);
		// init fills isRecomm and mBuzList, which findView reads, so this order must hold.
		// bindListener needs the views found by findView.
		init();
		findView();
		bindListener();
	}
	
	private void init(){
		inflater = getLayoutInflater();
		
		getMianBuzList();

	}
	
	private void getMianBuzList(){
		isRecomm = getIntent().getBooleanExtra("isRecommt", false);
		
		String buzString = getIntent().getStringExtra("COMMPANY_INFO_ITEM_BUZ");
		// A missing or empty extra leaves mBuzList null, and the check below replaces it with an
		// empty list.
		if(TextUtils.isEmpty(buzString)){
		}else{
			// Parse failures are swallowed, so malformed JSON gives an empty list rather than a
			// crash.
			try{
				Gson gson = new Gson();
				mBuzList = gson.fromJson(buzString,new TypeToken<ArrayList<BusinessTypeModel>>() {  
				}.getType());
			}catch(Exception e){
				
			}
		}
		if(mBuzList == null){
			mBuzList = new ArrayList<BusinessTypeModel>();
		}
	}


	private void findView(){
		top_bar_left_btn = (ImageView)findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		
		top_bar_tv = (TextView)findViewById(R.id.top_bar_tv);
		top_bar_right_btn = (ImageView)findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setOnClickListener(this);
		top_bar_right_btn.setImageResource(R.drawable.feed_commit_icon);
		// The search bar, hidden only in recommended mode.
		View schedule_search_content_layout = findViewById(R.id.schedule_add_poi_top_layout);
		
		search_text = (EditText)findViewById(R.id.schedule_search_text);
		schedule_search_add = findViewById(R.id.schedule_search_add);
		
		hot_product_list_root_view = (LinearLayout)findViewById(R.id.hot_product_list_root_view);
		
		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView)requestingView.findViewById(R.id.requstingWaitTips);
		
		if(isRecomm){
			top_bar_tv.setText("主营业务");
			top_bar_right_btn.setVisibility(View.INVISIBLE);
			schedule_search_content_layout.setVisibility(View.GONE);			
		}else{
			top_bar_tv.setText("主营业务修改");
			top_bar_right_btn.setVisibility(View.VISIBLE);
		}
		
		// hideWaitMsg acts only if the overlay is visible, so this is a no-op when the layout
		// already starts hidden.
		hideWaitMsg();
		
		refreshMainBuzView();

	}
	
	private void refreshMainBuzView(){
		// An empty list only clears the grid, so no empty container is added.
		if(mBuzList == null || mBuzList.isEmpty()){
			hot_product_list_root_view.removeAllViews();
			return;
		}
		
		hot_product_list_root_view.removeAllViews();
		hot_product_list_root_view.addView(getHotProductListView());
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (CheckDoubleClick.isFastDoubleClick()) {
				return;
			}

			if(TextUtils.isEmpty(currentSearchStr)){
				Toast.makeText(CommpanyMainBusinessActivity.this, "添加的数据为空", Toast.LENGTH_LONG).show();
				return;
			}
			
			// A new entry gets an empty id. Deleting it later removes it locally, but
			// sendDelCommpanyMainBuzService returns at its empty-id check without sending a
			// request.
			BusinessTypeModel model = new BusinessTypeModel();
			model.name = currentSearchStr;
			model.id = "";
			// currentSearchStr is not cleared after adding, so each further tap that passes the
			// double-click guard adds another entry with the same name.
			mBuzList.add(model);
			refreshMainBuzView();
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When offline the watcher returns before touching currentSearchStr, so the add button
			// keeps its earlier visibility and the last text seen while online.
			if (!DeviceUtil
					.isNetworkAvailable(CommpanyMainBusinessActivity.this)) {
				WindowWrapper.getInstance().showText(
						CommpanyMainBusinessActivity.this, R.string.no_network,
						1);
				return;
			} else {
				String searchStr = search_text.getText().toString().trim();
				// Blank input hides the add button and clears currentSearchStr, so a tap cannot
				// add stale text.
				if ("".equals(searchStr)) {
					schedule_search_add.setVisibility(View.GONE);

					if (!searchStr.equals(currentSearchStr)) {
						currentSearchStr = "";
					}
					return;
				}
				keyword = searchStr;
				schedule_search_add.setVisibility(View.VISIBLE);
				if (!searchStr.equals(currentSearchStr)) {
					currentSearchStr = searchStr;
				}
			}
		}
	};


	private void bindListener(){
		search_text.addTextChangedListener(searchTextWatcher);
		schedule_search_add.setOnClickListener(clickListener);
	}

	
	private View  getHotProductListView(){
		int itemCount = 0;
		// Row count is the size divided by three, rounded up. For example, 7 entries give 7 / 3 =
		// 2 with remainder 1, so 3 rows, and the last row shows index 6 and hides two labels.
		if(mBuzList.size() % 3 == 0){
			itemCount = mBuzList.size() / 3;
		}else{
			itemCount = mBuzList.size() / 3  + 1;
		}
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		for(int i = 0 ; i < itemCount ; i++){

			View    itemView = inflater.inflate(R.layout.city_select_item_special_layout, null);
			// Only the last row gets bottom padding, so rows sit directly under each other with a
			// margin below the grid.
			itemView.setPadding(DeviceUtil.getPixelFromDip(10, this),
					DeviceUtil.getPixelFromDip(10, this), 
					DeviceUtil.getPixelFromDip(40, this), 
					( i == itemCount - 1) ? DeviceUtil.getPixelFromDip(10, this) :0);
			
			// 每行三个文本项，id 连续
			for(int j = 0 ; j< 3 ; j++){
				
				// This relies on the three label ids being consecutive integers in R. If a label
				// is missing, findViewById gives null, which the checks below skip.
				TextView cityInfo1 = (TextView)itemView.findViewById(R.id.city_info1 + j);
				// Flat index into mBuzList: row 2, column 0 gives 6.
				int index = i * 3 + j ;
				if(index < mBuzList.size()){
					final BusinessTypeModel businessTypeModel = mBuzList.get(index);
					if(cityInfo1 != null){
						cityInfo1.setText(businessTypeModel.name);
						// The tag holds the model itself, so the delete handler gets back the
						// exact object to remove.
						cityInfo1.setTag(businessTypeModel);
						// a recommended company's businesses are only shown
						if(!isRecomm) cityInfo1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								if(CheckDoubleClick.isFastDoubleClick()){
									return;
								}
								final BusinessTypeModel businessModel = (BusinessTypeModel) view.getTag();

								new AlertDialog.Builder(CommpanyMainBusinessActivity.this)
								.setTitle("确认删除该业务吗？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								 
								 @Override
								 public void onClick(DialogInterface dialog, int which) {
									// The list is changed and redrawn before the server call. If
									// the request fails, only a toast reports it and the entry
									// stays removed locally. remove(Object) drops the first
									// element equal to the model.
									mBuzList.remove(businessModel);
									 refreshMainBuzView();
									 sendDelCommpanyMainBuzService(businessModel.id);
								 }
								 
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								 
								 @Override
								 public void onClick(DialogInterface dialog, int which) {
								 }
								 
								})
								.show();
							}
						});
					}
					
				}else{
					if(cityInfo1 != null){
						cityInfo1.setVisibility(View.INVISIBLE);
					}
					

				}
				
				
				
			}

			ll.addView(itemView);
			
		}
		
			

		
		return ll;
	}

	
	private void sendDelCommpanyMainBuzService(String bid){

		// Having no network and having an empty bid both show the no-network toast and send
		// nothing.
		if (!DeviceUtil.isNetworkAvailable(this) || TextUtils.isEmpty(bid)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
			return;
		}

		// 未登录时不发送请求
		UserAcountInfo mUserInfo = BusinessController.getUserAcountInfo();

		if (mUserInfo != null) {

			String uid = mUserInfo.uid;
			HttpUtils http = new HttpUtils();
			// Sets the cache expiry for this client to 10 * 1000 ms, which is 10 seconds.
			http.configCurrentHttpCacheExpiry(10 * 1000);
			// bid and uid are URI-encoded because they are put into the path as segments.
			http.send(HttpRequest.HttpMethod.GET,
					"http://203.0.113.10:8000/api/company/delBusiness"
							+ "/bid/" + Uri.encode(bid) + "/uid/" + Uri.encode(uid)
							, new RequestCallBack<String>() {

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
							hideWaitMsg();
							String json = responseInfo.result;
							JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
							if (jsonObject == null) {
								Toast.makeText(
										CommpanyMainBusinessActivity.this,
										"删除失败", Toast.LENGTH_LONG).show();
								return;
							}

							// Only a status string of exactly "0" counts as success. optString
							// gives "" when the key is missing, which is treated as failure.
							String status = jsonObject.optString("status");
							if (!"0".equals(status)) {
								Toast.makeText(
										CommpanyMainBusinessActivity.this,
										"删除失败", Toast.LENGTH_LONG).show();
								return;
							}

							Toast.makeText(
									CommpanyMainBusinessActivity.this,
									"删除成功", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(CommpanyMainBusinessActivity.this,
									"删除失败", Toast.LENGTH_LONG).show();
						}
					});
			return;
		}
	
		 
	}

	private void sendEditCommpanyMainBuzService() {
		// The keyboard is hidden before the network check, so it closes even when nothing is sent.
		MyInputMethodManager.hideSoftInput(this, search_text);
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
			return;
		}
		
		// 未登录时不发送请求
		UserAcountInfo mUserInfo = BusinessController.getUserAcountInfo();
		
		if (mUserInfo != null) {

			final String uid = mUserInfo.uid;
			final String modifyType = "businessTypes";
			// The JSON is taken once here. The same string is posted and, on success, returned to
			// the caller.
			final String newMainBuz = getBizModelJsonString();
			showWaitMsg(R.string.update_commpany_info_doing);

			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			// The JSON is URI-encoded before it becomes the "businessTypes" body parameter.
			params.addBodyParameter(modifyType, Uri.encode(newMainBuz));
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(10 * 1000);

			 
			http.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8000/api/company/doEdit", params, 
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
							// Hides the overlay shown by showWaitMsg before the response is
							// checked. onFailure does the same, so the overlay never stays up
							// after a reply.
							hideWaitMsg();
							String json = responseInfo.result;
							JSONObject jsonObject = JsonParserUtil
									.getJSONObject(json);

							if (jsonObject == null) {
								Toast.makeText(
										CommpanyMainBusinessActivity.this,
										"更新企业信息失败", Toast.LENGTH_LONG).show();
								return;
							}

							String status = jsonObject.optString("status");
							if (!"0".equals(status)) {
								Toast.makeText(
										CommpanyMainBusinessActivity.this,
										"更新企业信息失败", Toast.LENGTH_LONG).show();
								return;
							}

							Toast.makeText(
									CommpanyMainBusinessActivity.this,
									"更新企业信息成功", Toast.LENGTH_LONG).show();

							// USER_INFO_ITEM_TYPE tells the caller which item changed.
							// last_newInfo carries the saved JSON array.
							Intent i = new Intent();
							i.putExtra("USER_INFO_ITEM_TYPE",
									"COMMPANY_INFO_ITEM_BUZ");
							i.putExtra("last_newInfo",
									newMainBuz);

								CommpanyMainBusinessActivity.this
										.setResult(Activity.RESULT_OK, i);

							CommpanyMainBusinessActivity.this.finish();
						}


						@Override
						public void onFailure(HttpException error, String msg) {
							hideWaitMsg();
							Toast.makeText(
									CommpanyMainBusinessActivity.this,
									"更新企业信息失败", Toast.LENGTH_LONG).show();
						}
					});

		}
	}
	

	@Override
	public void onClick(View view) {
		// The same double-click guard as the other handlers, so a fast second tap on save cannot
		// post twice.
		if(CheckDoubleClick.isFastDoubleClick()){
			return;
		}
		switch(view.getId()){
		case R.id.top_bar_left_btn :
			finish();
			break;
		case R.id.top_bar_right_btn:
			sendEditCommpanyMainBuzService();
			break;
			
		}
	}
	
	private void showWaitMsg(int textid) {
		// Shows the overlay if needed and always replaces the tip text.
		if (requestingView.getVisibility() != View.VISIBLE) {
			requestingView.setVisibility(View.VISIBLE);
		}
		requestingTips.setText(textid);
	}

	private void hideWaitMsg() {
		// The tip text is cleared only when the overlay was visible and is being hidden.
		if (requestingView.getVisibility() == View.VISIBLE) {
			requestingView.setVisibility(View.GONE);
			requestingTips.setText(null);
		}
	}
	
	/**
	 * Only name and id are copied here, so the Gson output has exactly these two fields per entry,
	 * whatever else BusinessTypeModel holds.
	 */
	private class BizModel{
		public String name = "";
		public String id = "";
	}
	
	/**
	 * Maps each entry to a BizModel and serializes the list. For example, two entries give
	 * [{"name":"A","id":"5"},{"name":"B","id":""}]. With default Gson settings a null name or id
	 * is left out of its object, and an empty list gives [].
	 */
	private String getBizModelJsonString(){
		ArrayList<BizModel> bizModels = new ArrayList<BizModel>();
		for(BusinessTypeModel item  :  mBuzList){
			BizModel bizModel = new BizModel();
			bizModel.name = item.name;
			bizModel.id = item.id;
			bizModels.add(bizModel);
		}
		
		
		Gson gson = new Gson();
		String jsonstr = gson.toJson(bizModels);
		
		return jsonstr;
	}
}
