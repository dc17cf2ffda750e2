/*
 * Shows the details of one recommended company, picked by the COMPANY_UID intent extra, and lets
 * the user favorite it, call it, navigate to it or open its sub-pages. onCreate reads the extras,
 * sets up the image loader and navigation listener, then binds the views and sends a GET for the
 * company detail. The response is parsed into mPagebean, and a message to mHandler fills the rows
 * on the main looper. Each row keeps the data its click needs in its view tag, so onClick reads
 * tags instead of fetching again. Navigation has two steps: a click fills the start and end point
 * lists and asks AMapNavi for a driving route, and the listener callback opens SimpleNaviActivity
 * once the route is ready.
 */
package com.android.zjbuyer.page.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.android.zjbuyer.R;
import com.android.zjbuyer.bean.RecommCompanyDetailedPageBean;
import com.android.zjbuyer.bean.UserDetailedPageBean;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.model.BusinessTypeModel;
import com.android.zjbuyer.model.CommpanyDetailedModel;
import com.android.zjbuyer.model.MyPositionModel;
import com.android.zjbuyer.model.PartnerModel;
import com.android.zjbuyer.navi.SimpleNaviActivity;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.android.zjbuyer.widget.ViewSettingItemSimple;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click listener and as the AMapNavi listener, so route callbacks arrive on this
 * instance while it is registered, from init until onDestroy.
 */
public class RecommCommpanyInfoDetailedActivity  extends Activity implements View.OnClickListener,AMapNaviViewListener,AMapNaviListener{
	/**
	 * Message codes for mHandler; the detail request sends MSG_GET_CDATA_LIST_SUCC only after
	 * mPagebean has been assigned.
	 */
	private final static int MSG_GET_CDATA_LIST_SUCC = 1;
	private final static int MSG_GET_CDATA_LIST_FAILED = 2;
	private TextView logout_btn;
	private ViewSettingItemSimple commpany_level_view;
	private ViewSettingItemSimple commpany_name_view;
	private ViewSettingItemSimple commpany_phone_view;
	private ViewSettingItemSimple commpany_location_navigation_view;
	private ViewSettingItemSimple commpany_product_list_view;
	private ViewSettingItemSimple commpany_intro_view;
	private ViewSettingItemSimple commpany_buz_intro_view;
	private ViewSettingItemSimple commpany_comments_view;
	private ViewSettingItemSimple commpany_partner_view;
	private ViewSettingItemSimple commpany_modify_psd_view;
	private BitmapUtils bitmapUtils;
	private ImageView top_bar_right_btn;
	private LayoutInflater layoutInflater;
	private ImageView top_bar_left_btn;
	/**
	 * Whether the company is already a favorite: seeded from the is_fav extra, set to true after a
	 * successful add, and used to choose between add and cancel on the top-right button.
	 */
	private boolean is_fav;
	/**
	 * Company id from the COMPANY_UID extra, used in every request URL and passed on to the
	 * comments and product list pages.
	 */
	private String commanyUid;
	/**
	 * Parsed detail response; written in the HTTP success callback before the message is sent,
	 * then read by mHandler, so the message must follow the assignment.
	 */
	RecommCompanyDetailedPageBean mPagebean;
	UserAcountInfo userAcountInfo;
	private View requestingView = null;
	private TextView requestingTips = null;
	private AMapNavi aMapNavi;
	/**
	 * Route endpoints passed to calculateDriveRoute; refreshNaviInfo clears and refills them so
	 * each holds exactly one point.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	/**
	 * Shown while a route is being calculated and closed by both route callbacks and by onDestroy.
	 */
	private ProgressDialog mRouteCalculatorProgressDialog;
	private TextView top_bar_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commpany_info_detailed_layout);
		// init must run before initView: initView reads is_fav to pick the favorite icon and ends
		// by sending the request that needs commanyUid.
		initDb();
		init();
		initView();
	}

	private void initDb() {
	}

	private void init() {
		layoutInflater = LayoutInflater.from(this);
		userAcountInfo = BusinessController.getUserAcountInfo();
		// Not checked before the detail request is built; only the comments click tests it for
		// empty.
		commanyUid = getIntent().getStringExtra("COMPANY_UID");
		is_fav = getIntent().getBooleanExtra("is_fav",false);
		bitmapUtils = new BitmapUtils(this);
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded image
		// memory at the cost of transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(5));
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
		// Registered here and removed in onDestroy; if no instance is returned, the navigation
		// click reports an internal error instead of routing.
		aMapNavi = AMapNavi.getInstance(this);
		if (aMapNavi != null) {
			aMapNavi.setAMapNaviListener(this);
		}
	}
	private void initView(){

		top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		//顶部中间
		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		top_bar_tv.setText(R.string.commpany_info_title);
		top_bar_right_btn = (ImageView) findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setOnClickListener(this);
		// The icon shows the action the button will take: the cancel icon when the company is
		// already a favorite, the add icon otherwise.
		if(is_fav)
		top_bar_right_btn.setImageResource(R.drawable.cancel_fav);
		else
		top_bar_right_btn.setImageResource(R.drawable.fav_commany_icon);	
		top_bar_right_btn.setVisibility(View.VISIBLE);
		//公司相关信息
		commpany_level_view = (ViewSettingItemSimple) findViewById(R.id.commpany_level_view);
		commpany_level_view.setOnClickListener(this);
		commpany_name_view = (ViewSettingItemSimple) findViewById(R.id.commpany_name_view);
		commpany_name_view.setOnClickListener(this);
		commpany_phone_view = (ViewSettingItemSimple) findViewById(R.id.commpany_phone_view);
		commpany_phone_view.setOnClickListener(this);
		commpany_location_navigation_view = (ViewSettingItemSimple) findViewById(R.id.commpany_location_navigation_view);
		commpany_location_navigation_view.setOnClickListener(this);
		commpany_intro_view = (ViewSettingItemSimple) findViewById(R.id.commpany_intro_view);
		commpany_intro_view.setOnClickListener(this);
		commpany_comments_view = (ViewSettingItemSimple) findViewById(R.id.commpany_comments_view);
		commpany_comments_view.setOnClickListener(this);
		commpany_partner_view = (ViewSettingItemSimple) findViewById(R.id.commpany_partner_view);
		commpany_partner_view.setOnClickListener(this);
		
		commpany_buz_intro_view = (ViewSettingItemSimple)findViewById(R.id.commpany_buz_intro_view);
		commpany_buz_intro_view.setOnClickListener(this);
		//查看产品动态
		commpany_product_list_view = (ViewSettingItemSimple)findViewById(R.id.commpany_product_list_view);
		commpany_product_list_view.setOnClickListener(this);

		//修改密码
		commpany_modify_psd_view = (ViewSettingItemSimple) findViewById(R.id.commpany_modify_psd_view);
		commpany_modify_psd_view.setVisibility(View.GONE);
		//注销
		logout_btn = (TextView) findViewById(R.id.logout_btn);
		logout_btn.setVisibility(View.GONE);
		//初始化loadview
		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView) requestingView.findViewById(R.id.requstingWaitTips);
		
		// Cancelable so the user can back out of a slow route calculation.
		mRouteCalculatorProgressDialog = new ProgressDialog(this);
		mRouteCalculatorProgressDialog.setCancelable(true);
		// Sent last because it calls showWaitMsg, which needs requestingView to be bound already.
		sendGetCompanyDetailedService();
		
	}
	//获取公司详情
	private void sendGetCompanyDetailedService(){
		// Without a network only a message is shown and no request is sent, so the rows stay empty
		// and their tags stay null; the phone and navigation clicks check for that.
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
		}else{
			showWaitMsg(R.string.load_tip);
			HttpUtils http = new HttpUtils();
			// Responses for the same URL may be served from the HTTP cache for up to 10000 ms.
			http.configCurrentHttpCacheExpiry(10000);
			// The uid is percent-encoded so it stays a single path segment.
			String url = "http://203.0.113.1:8000/api/company/getDetail/uid/" + Uri.encode(commanyUid);
			
			http.send(HttpRequest.HttpMethod.GET,
					url,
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
							// Every branch that does not reach mHandler hides the loading view
							// itself; the success branch leaves it visible until handleMessage has
							// filled the rows.
							JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
							if(jsonObject == null){
								hideWaitMsg();
								Toast.makeText(RecommCommpanyInfoDetailedActivity.this, "获取公司详情失败", Toast.LENGTH_LONG).show();
							}else {
								//获取json结果
								String status = jsonObject.optString("status");
								// A status of "0" is the only success value; any other value,
								// including a missing key (optString gives ""), counts as a
								// failure.
								if(!"0".equals(status)){
									hideWaitMsg();
									Toast.makeText(RecommCommpanyInfoDetailedActivity.this, "获取公司详情失败", Toast.LENGTH_LONG).show();
								}else{
									try{
										//获取实体结果
										String data = jsonObject.optString("data");
										// optString returns "" for a missing data field as well as
										// an empty one, so both go to the failure branch.
										if(!TextUtils.isEmpty(data)){
											// Built from the whole response json, not just the
											// data field; exceptions from this parse are caught
											// below with the same failure message.
											mPagebean = RecommCompanyDetailedPageBean.getCommpanyDetailedPageBean(json);
											mHandler.sendEmptyMessage(MSG_GET_CDATA_LIST_SUCC);
										}else{
											hideWaitMsg();
											Toast.makeText(RecommCommpanyInfoDetailedActivity.this, "获取公司详情失败", Toast.LENGTH_LONG).show();
										}
									}catch(Exception e){
										hideWaitMsg();
										Toast.makeText(RecommCommpanyInfoDetailedActivity.this, "获取公司详情失败", Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}

								}
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.d("onFailure:"+msg);
							hideWaitMsg();
						}
					});
			}
	
	}
	//取消收藏公司

	private void sendGetCancelCollectCompanyService() {
		if (DeviceUtil.isNetworkAvailable(this) == false) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
		} else {
			// Login is checked at click time through BusinessController rather than through the
			// field set in init, so a login made after the page opened still counts.
			UserAcountInfo userAcountInfo = BusinessController
					.getUserAcountInfo();
			if (userAcountInfo == null) {
				Toast.makeText(RecommCommpanyInfoDetailedActivity.this,
						"取消收藏失败，请登录", Toast.LENGTH_LONG).show();
			} else {
				String uid = userAcountInfo.uid;
				showWaitMsg(R.string.doing_tip);
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(10000);
				// The user uid and the company uid are each encoded as their own path segment.
				String url = "http://203.0.113.1:8000/api/favorite/cancel/uid/"
						+ Uri.encode(uid) + "/cid/" + Uri.encode(commanyUid);
				http.send(HttpRequest.HttpMethod.GET, url,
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
								String json = responseInfo.result;
								JSONObject jsonObject = JsonParserUtil
										.getJSONObject(json);
								if (jsonObject == null) {
									hideWaitMsg();
									Toast.makeText(
											RecommCommpanyInfoDetailedActivity.this,
											"取消收藏失败", Toast.LENGTH_LONG)
											.show();
								} else {
									// 获取json结果
									String status = jsonObject
											.optString("status");
									// Unlike the null-json branch, these branches hide the loading
									// view through the shared call after the toast.
									if (!"0".equals(status)) {
										Toast.makeText(
												RecommCommpanyInfoDetailedActivity.this,
												"取消收藏失败", Toast.LENGTH_LONG)
												.show();
									} else {
										Toast.makeText(
												RecommCommpanyInfoDetailedActivity.this,
												"取消收藏成功", Toast.LENGTH_LONG)
												.show();
										// On success the page closes instead of resetting is_fav
										// and the icon.
										finish();
									}
									hideWaitMsg();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								LogUtils.d("onFailure:" + msg);
								hideWaitMsg();
							}
						});
			}

		}

	}
	private void sendGetCollectCompanyService() {
		if (DeviceUtil.isNetworkAvailable(this) == false) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
		} else {
			UserAcountInfo userAcountInfo = BusinessController
					.getUserAcountInfo();
			if (userAcountInfo == null) {
				Toast.makeText(RecommCommpanyInfoDetailedActivity.this,
						"收藏失败，请登录", Toast.LENGTH_LONG).show();
			} else {
				String uid = userAcountInfo.uid;
				showWaitMsg(R.string.doing_tip);
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(10000);
				String url = "http://203.0.113.1:8000/api/favorite/add/uid/"
						+ Uri.encode(uid) + "/cid/" + Uri.encode(commanyUid);
				http.send(HttpRequest.HttpMethod.GET, url,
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
								String json = responseInfo.result;
								JSONObject jsonObject = JsonParserUtil
										.getJSONObject(json);
								if (jsonObject == null) {
									hideWaitMsg();
									Toast.makeText(
											RecommCommpanyInfoDetailedActivity.this,
											"收藏失败", Toast.LENGTH_LONG).show();
								} else {
									// 获取json结果
									String status = jsonObject
											.optString("status");
									if (!"0".equals(status)) {
										Toast.makeText(
												RecommCommpanyInfoDetailedActivity.this,
												"收藏失败", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(
												RecommCommpanyInfoDetailedActivity.this,
												"收藏成功", Toast.LENGTH_LONG).show();
										// Setting is_fav makes the next top-right click take the
										// cancel branch in onClick.
										is_fav = true;
										top_bar_right_btn.setImageResource(R.drawable.cancel_fav);
									}
									hideWaitMsg();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								LogUtils.d("onFailure:" + msg);
								hideWaitMsg();
							}
						});
			}

		}

	}
	/**
	 * Bound to the main looper so the view updates run on the UI thread no matter which thread
	 * sends the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_GET_CDATA_LIST_SUCC:{
				//更新数据到界面
				try{
					if(mPagebean == null){
						Toast.makeText(RecommCommpanyInfoDetailedActivity.this, "获取公司详情失败", Toast.LENGTH_LONG).show();
					}else{
						Gson gson =new Gson();
						// A malformed data payload throws here and is caught below with the same
						// failure toast; a null result gets the toast without an exception.
						CommpanyDetailedModel info = gson.fromJson(mPagebean.data, CommpanyDetailedModel.class);
						if(info != null){
							commpany_name_view.setSummery(info.name);
							
							
							String phoneNum = info.mobilephone;
							if(!TextUtils.isEmpty(phoneNum))
							{
							// 未认证用户只显示手机号前三位
							
							if (UserDetailedPageBean.getUserAuthStatus()) {
								commpany_phone_view.setSummery(phoneNum);
							} else {
								if(phoneNum.length()>=3){
									phoneNum = phoneNum.substring(0, 3);
									phoneNum = phoneNum + "******";
									commpany_phone_view.setSummery(phoneNum);}
								
								
							}
							}else{
								commpany_phone_view.setSummery("该公司尚未提供联系方式");
							}
							
							//用来拨打电话只会查找Tag的value
							commpany_phone_view.setTag(info.mobilephone);
							
							commpany_phone_view.setTip("拨打");
							commpany_location_navigation_view.setTip("导航");
							commpany_location_navigation_view.setSummery(info.addtress);
							// The whole model is stored so the navigation click can read its
							// latitude and longitude.
							commpany_location_navigation_view.setTag(info);
							
							// Partners, introduction, business types and certificate pictures are
							// stored as tags, with lists serialized to JSON, and passed unchanged
							// as extras to the sub-pages.
							commpany_partner_view.setTag(getPartnerJsonString(info.partner));
							
							commpany_intro_view.setTag(info.introduce);
							commpany_buz_intro_view.setTag(gson.toJson(info.mainBusinessType));
							
							commpany_level_view.setTag(getLevelJsonString(info.pics));
						}else{
							Toast.makeText(RecommCommpanyInfoDetailedActivity.this, "获取公司详情失败", Toast.LENGTH_LONG).show();
						}
					}
					// Hidden after all rows are set; this covers both the filled case and the
					// failure toast cases.
					hideWaitMsg();

				}catch(Exception e){
					hideWaitMsg();
					Toast.makeText(RecommCommpanyInfoDetailedActivity.this, "获取公司详情失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}break;

			}
		}
	};

	//显示loadview
	private void showWaitMsg(int textid) {
		// All requests share one loading view; the text is always replaced, so the most recent
		// call's message shows.
		if(requestingView.getVisibility() != View.VISIBLE)
			requestingView.setVisibility(View.VISIBLE);
		requestingTips.setText(textid);

	}
	//隐藏loadview
	private void hideWaitMsg() {
		// Clearing only when the view is visible makes repeated hide calls no-ops.
		if (requestingView.getVisibility() == View.VISIBLE) {
			requestingView.setVisibility(View.GONE);
			requestingTips.setText(null);
		}
	}
	/**
	 * Expects a current position from BusinessController and all four coordinates as decimal
	 * strings; Double.parseDouble throws NumberFormatException on any other text. NaviLatLng takes
	 * latitude first, then longitude.
	 */
	private void refreshNaviInfo(CommpanyDetailedModel data){
	
	//导航定位获取当前的位置点
	MyPositionModel myPositionModel = BusinessController.getMyPositionModel();

	//获取出发点经纬度
	NaviLatLng myPositionLatlng = new NaviLatLng(Double.parseDouble(myPositionModel.latitude),Double.parseDouble(myPositionModel.longitude));
	
	//获取目的地经纬度
	NaviLatLng commpanyLatlng = new NaviLatLng(Double.parseDouble(data.latitude),Double.parseDouble(data.longitude));
	
	// Cleared before adding so repeated taps do not pile up extra points.
	mStartPoints.clear();
	mEndPoints.clear();
	mStartPoints.add(myPositionLatlng);
	mEndPoints.add(commpanyLatlng);

	}
	/**
	 * Formats a string resource with one argument, e.g. a resource "Call %s" with "Acme" gives
	 * "Call Acme".
	 */
	public String getString2FormatFromId(int string_res_id, String string_value) {

		return getResources().getString(string_res_id, string_value);
		
	}

	/**
	 * Appends each name followed by a space, so names A and B give "A B " with a trailing space;
	 * null or empty input gives "".
	 */
	public String getMainBusinessTypeScript(ArrayList<BusinessTypeModel> businessTypeModel){
		
		String result = "";
		if(businessTypeModel == null || businessTypeModel.isEmpty()){
			
		}else{
			for (BusinessTypeModel buz : businessTypeModel) {
				result += buz.name + " ";
			}
		}
		return result;
	}
	@Override
	public void onClick(View view) {

		// Taps that CheckDoubleClick reports as too fast are dropped, so a double tap cannot send
		// two favorite requests or launch a page twice.
		if (CheckDoubleClick.isFastDoubleClick()) {
		} else {
			
			switch (view.getId()) {
			case R.id.top_bar_left_btn:{
				this.finish();
			}break;
			case R.id.top_bar_right_btn:
				//收藏公司
				if(is_fav){
					sendGetCancelCollectCompanyService();
					
				}
			else{
				sendGetCollectCompanyService();
			}
				break;
			case R.id.commpany_phone_view:
			{
			
				String phone = (String) view.getTag();
				if(!TextUtils.isEmpty(phone)){
				// Authentication is checked again at call time; ACTION_CALL dials directly and
				// needs the CALL_PHONE permission.
				if (UserDetailedPageBean.getUserAuthStatus()) {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
					startActivity(intent);
				} else {
					Toast.makeText(this,
							"您尚未通过认证，无法拨打电话",
							Toast.LENGTH_LONG).show();
				}
				}
			}break;
			case R.id.commpany_location_navigation_view:
			{
				CommpanyDetailedModel info = (CommpanyDetailedModel) view.getTag();
				// A null tag means the detail has not loaded yet; missing coordinates get the same
				// error toast.
				if (info != null && !TextUtils.isEmpty(info.latitude)
						&& !TextUtils.isEmpty(info.longitude)) {
					
					refreshNaviInfo(info);
					if (aMapNavi != null) {
						// Route calculation is asynchronous and the null argument means no
						// waypoints; the dialog stays up until onCalculateRouteSuccess or
						// onCalculateRouteFailure closes it.
						aMapNavi.calculateDriveRoute(mStartPoints,
								mEndPoints, null,
								AMapNavi.DrivingDefault);
							mRouteCalculatorProgressDialog.show();
					} else {
						Toast.makeText(
								RecommCommpanyInfoDetailedActivity.this,
								"导航控件发生内部错误，导航失败",
								Toast.LENGTH_LONG).show();
					}
				} else{
					Toast.makeText(
						RecommCommpanyInfoDetailedActivity.this,
						"目的地经纬度有误，导航失败",
						Toast.LENGTH_LONG).show();
				}
			}break;
			case R.id.commpany_intro_view:
			{
			
				// The introduction text from the tag goes to CompanyInfoModifyActivity as a hint,
				// with isRecommt set so that page can treat it as a recommended company.
				String  modify_string = (String) view.getTag();
				Intent go_to_modify_intent = new Intent();
				go_to_modify_intent.putExtra(
						"PRODUCT_INFO_ITEM_TYPE",
						"RECOMMPANY_INFO_ITEM_INTRO");
				go_to_modify_intent.putExtra(
						"USER_INFO_ITEM_MODIFY_HINT", modify_string);
				go_to_modify_intent.putExtra(
						"isRecommt",true);
				
				go_to_modify_intent.setClass(this,
						CompanyInfoModifyActivity.class);
				startActivity(go_to_modify_intent);
			}break;
			case R.id.commpany_partner_view:
			{
				Intent getpartnerIntent = new Intent(this,CommpanyPartnerActivity.class);
				// The tag holds the partner list as JSON, or null before the detail loads.
				String partners = (String) view.getTag();
				getpartnerIntent.putExtra("partners", partners);
				getpartnerIntent.putExtra("isRecomm", true);
				startActivity(getpartnerIntent);
			}break;
						
			case R.id.commpany_level_view:
			{
				Intent getlevelIntent = new Intent(this,CommpanyCertificateActivity.class);
				// The tag holds the certificate picture list as JSON, passed on under the level
				// key.
				String level = (String) view.getTag();
				getlevelIntent.putExtra("level", level);
				getlevelIntent.putExtra("isRecomment", true);
				
				startActivity(getlevelIntent);
			}break;
			case R.id.commpany_buz_intro_view:
			{
				String buz = (String) view.getTag();
				startModifyMainBuzActivity(buz);
			}break;
			case R.id.commpany_comments_view:
			{
					Intent go_to_comment_intent = new Intent();
					go_to_comment_intent.setClass(this,RecommCompanyCommentListActivity.class);
					// An empty company id stops the launch and shows a toast instead.
					if (TextUtils.isEmpty(commanyUid))
					{
						Toast.makeText(this,
								"查看评论失败，请登录",
								Toast.LENGTH_LONG).show();
					}else{
					go_to_comment_intent.putExtra(
							"UID_KEY",
							commanyUid);
					startActivity(go_to_comment_intent);
				}}
				break;
			case R.id.commpany_product_list_view:
			{
				Intent go_to_plist_intent = new Intent();
				go_to_plist_intent.putExtra(
						"COMPANY_UID",
						commanyUid);
				// Opens the product list for this company with modification turned off.
				go_to_plist_intent.putExtra("IS_CAN_MODIFY", false);
				go_to_plist_intent.setClass(this, CommpanyProductList.class);
				startActivity(go_to_plist_intent);
			}break;
			default:
				break;
			}
		}		
	}

	/**
	 * Passes the business type JSON from the tag to CommpanyMainBusinessActivity, with the same
	 * isRecommt flag as the introduction page.
	 */
	private void startModifyMainBuzActivity(String buzs) {
		Intent go_to_modify_intent = new Intent();
		go_to_modify_intent
				.putExtra(
						"COMMPANY_INFO_ITEM_BUZ",
						buzs);
		go_to_modify_intent.setClass(
				this,
				CommpanyMainBusinessActivity.class);
		go_to_modify_intent.putExtra(
				"isRecommt",true);
		startActivity(go_to_modify_intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing keeps the dialog from outliving the window if the activity ends
		// mid-calculation; removing the listener stops route callbacks to this destroyed instance.
		mRouteCalculatorProgressDialog.dismiss();
		if (aMapNavi != null) {
			aMapNavi.removeAMapNaviListener(this);
		}
	}

	/**
	 * These callbacks, through onScanViewButtonClick, are required by the two navigation
	 * interfaces but do nothing here; only the route calculation results are used.
	 */
	@Override
	public void onArrivedWayPoint(int wayID) {
		
	}

	@Override
	public void onArriveDestination() {
		
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
		// Only the dialog is closed; the user stays on this page.
		mRouteCalculatorProgressDialog.dismiss();
	}

	@Override
	public void onCalculateRouteSuccess() {
		mRouteCalculatorProgressDialog.dismiss();
		// Runs only after the calculateDriveRoute call in onClick; REORDER_TO_FRONT brings an
		// existing SimpleNaviActivity to the top instead of stacking another one.
		Intent intent = new Intent(RecommCommpanyInfoDetailedActivity.this,
				SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle bundle = new Bundle();
		bundle.putInt("activityindex", 2);
		bundle.putBoolean("isemulator", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onEndEmulatorNavi() {
		
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
		
	}

	@Override
	public void onInitNaviFailure() {
		
	}

	@Override
	public void onInitNaviSuccess() {
		
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
		
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}

	@Override
	public void onReCalculateRouteForYaw() {
		
	}

	@Override
	public void onStartNavi(int naviType) {
		
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}

	@Override
	public void onLockMap(boolean isLock) {
		
	}

	@Override
	public void onNaviCancel() {
		
	}

	@Override
	public void onNaviMapMode(int naviMode) {
		
	}

	@Override
	public void onNaviSetting() {
		
	}

	@Override
	public void onNaviTurnClick() {
		
	}

	@Override
	public void onNextRoadClick() {
		
	}

	@Override
	public void onScanViewButtonClick() {
		
	}
	/**
	 * Serializes the certificate picture list for the level view tag; Gson turns a null list into
	 * the string "null".
	 */
	private String getLevelJsonString(ArrayList<String> pics)
	{
		Gson gson = new Gson();
		String jsonstr = gson.toJson(pics);
		return jsonstr;
	}
	/**
	 * Serializes the partner list for the partner view tag in the same way, so a null list also
	 * becomes "null".
	 */
	private String getPartnerJsonString(ArrayList<PartnerModel> partnerModels)
	{
		Gson gson = new Gson();
		String jsonstr = gson.toJson(partnerModels);
		return jsonstr;
	}

}
