/*
 * Home screen that shows the current city's companies as markers on a map and reloads them when
 * the user picks a city or a search result. A GET request returns JSON that is saved into the
 * local database as a single row. A delayed handler message reads that row back, parses it into
 * the session cache and copies its company list into commpanyInfoModels. It then posts a success
 * or failure message, whose handler fits the camera and redraws markers or shows a toast. The
 * activity also forwards lifecycle calls to the MapView, shows a login entry or account icon, and
 * fetches the logged-in user's detail into BusinessController.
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
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.android.zjbuyer.bean.GlobleMainPageBean;
import com.android.zjbuyer.bean.UserDetailedPageBean;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.map.MapHelper;
import com.android.zjbuyer.map.PurchaseMapMarkers;
import com.android.zjbuyer.model.CityModel;
import com.android.zjbuyer.model.MapCommpanyInfo;
import com.android.zjbuyer.model.ProductInfoSearchModel;
import com.android.zjbuyer.page.account.LoginActivity;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.page.info.RecommCommpanyInfoDetailedActivity;
import com.android.zjbuyer.page.info.UserInfoActivity;
import com.android.zjbuyer.pagemodel.GlobleMainPageModel;
import com.android.zjbuyer.pagemodel.PageSessionCache;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the single onClick switch handles every view registered in
 * onCreate.
 */
public class HomePageActivity extends Activity implements View.OnClickListener{
	private MapView mapView;
	private AMap aMap;
	private TextView hot_city_tv;
	private View hot_city_view;
	private View loading_view;
	private View login_user_view;
	private TextView login_user_tv;
	private ImageView home_page_recomm_im;
	
	/**
	 * Request codes serve both startActivityForResult and the endpoint choice in
	 * sendGetGlobleMainPageBeanService, so 11 and 12 must stay distinct.
	 */
	public final static int CITY_SELECT_ACTIVTIY_REQUEST = 11;
	public final static int PRODUCT_SEARCH_ACTIVTIY_REQUEST = 12;
	public final static int LOGIN_ACTIVTIY_REQUEST = 13;
	private TextView user_product_search_tv;
	/**
	 * Created in initDb before the layout is set, so any later handler message or network callback
	 * can use it.
	 */
	private DbUtils db = null;
	/**
	 * SUCC and FAILED both hide the loading view; TO_GET_CDATA_LIST reads the saved page from the
	 * database and leads to one of them.
	 */
	private final static int MSG_GET_CDATA_LIST_SUCC = 1;
	private final static int MSG_GET_CDATA_LIST_FAILED = 2;
	private final static int MSG_TO_GET_CDATA_LIST = 3;
	private PurchaseMapMarkers mCompanyListMarkers;
	/**
	 * Shared list: refreshDataFromCache clears and refills it, while fitMapBounds and the marker
	 * helper read it; all of this runs on the main thread through mHandler.
	 */
	ArrayList<MapCommpanyInfo> commpanyInfoModels = new ArrayList<MapCommpanyInfo>();
    /**
     * Bound to the main looper so network callbacks can post here and the UI work runs on the UI
     * thread; pending messages are dropped in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_GET_CDATA_LIST_SUCC:
            	refreshMapView();
            	DeviceUtil.showOrHidenView(loading_view, false);
                break;

            case MSG_GET_CDATA_LIST_FAILED:
            	Toast.makeText(HomePageActivity.this, "尚未该城市的数据，请选择其他城市", Toast.LENGTH_LONG).show();
            	DeviceUtil.showOrHidenView(loading_view, false);
                break;

            case MSG_TO_GET_CDATA_LIST:
            	GlobleMainPageBean pagebean;
				try {
					// Only the first row is read; saves always use id "0", so this is the page
					// from the last successful request.
					pagebean = db.findFirst(GlobleMainPageBean.class);
					LogUtils.d("pagebean:" + (pagebean != null ? pagebean.data : null));
					if(pagebean != null ){
						Gson gson = new Gson();
						GlobleMainPageModel pageModel = gson.fromJson(pagebean.data, GlobleMainPageModel.class);
						LogUtils.d("pageModel:" + pageModel);
						PageSessionCache.getInstance().putGlobleMainPageModelSessionCache(pageModel);
						// This posts a second 500 ms delayed message, so markers appear about 1 s
						// after the response (500 ms here plus 500 ms there).
						refreshDataFromCache();
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				
            	break;
            }
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
		initDb();
		setContentView(R.layout.home_page_layout);
		
		loading_view = findViewById(R.id.requstingWaitView);
		
		hot_city_view = findViewById(R.id.hot_city_view);
		hot_city_view.setOnClickListener(this);
		hot_city_tv = (TextView)findViewById(R.id.hot_city_tv);
		// The city label is set only when a current city model exists and its name is non-empty;
		// otherwise the layout's default text stays.
		if (BusinessController.getCurrentCityModel() != null) {
			if(!TextUtils.isEmpty(BusinessController.getCurrentCityModel().cityName)){
				hot_city_tv.setText(BusinessController.getCurrentCityModel().cityName);
			}
		}
		
		user_product_search_tv = (TextView)findViewById(R.id.user_product_search_tv);
		user_product_search_tv.setOnClickListener(this);
		login_user_tv = (TextView)findViewById(R.id.login_user_tv);
		login_user_view = findViewById(R.id.login_user_view);
		login_user_view.setOnClickListener(this);
		
		home_page_recomm_im = (ImageView)findViewById(R.id.home_page_recomm_im);
		home_page_recomm_im.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.home_page_mapview);
		// MapView needs its own onCreate with the saved state before getMap; the other lifecycle
		// methods forward to it the same way.
		mapView.onCreate(savedInstanceState);
		// Guards setUpMap so map settings, markers and listeners are attached only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	
	private void initDb() {
		db = DbUtils.create(this);
        db.configAllowTransaction(true);
        db.configDebug(true);
	}

	/**
	 * 初始化AMap对象
	 */
	private void setUpMap() {
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setCompassEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// On SDK 10 or lower, zoom buttons replace pinch zoom; on newer versions only gestures
		// zoom.
		if(DeviceUtil.getSDKVersionInt() <= 10){
			aMap.getUiSettings().setZoomControlsEnabled(true);
			aMap.getUiSettings().setZoomGesturesEnabled(false);
		}else{
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setZoomGesturesEnabled(true);
		}
		
		mCompanyListMarkers = new PurchaseMapMarkers(this, null, aMap);
		mCompanyListMarkers.setOnCompanyMarkClick(onCompanyMarkClickListener);
		
		// The first data load waits for the map to finish loading, so markers and camera moves
		// never run on an unloaded map.
		aMap.setOnMapLoadedListener(mOnMapLoadedListener);
	}
	
	   /**
     * commpany info mark click
     */
    private PurchaseMapMarkers.OnCompanyMarkClickListener onCompanyMarkClickListener = new PurchaseMapMarkers.OnCompanyMarkClickListener() {
		@Override
		public void OnCompanyMarkClick(Marker bean) {
			// Each marker carries its MapCommpanyInfo; the detail screen receives user_id under
			// "COMPANY_UID", while model.id is only logged.
			MapCommpanyInfo model = (MapCommpanyInfo) bean.getObject();
			
			if (model != null) {
				LogUtils.d("OnCompanyMarkClick::" +model.id);
				
				Intent go_to_commpanyInfo_intent = new Intent(
						HomePageActivity.this, RecommCommpanyInfoDetailedActivity.class);
				go_to_commpanyInfo_intent.putExtra("COMPANY_UID",
						model.user_id);
				startActivity(go_to_commpanyInfo_intent);
			}
		}
	};
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mapView.onResume();
        // Runs on every resume, so returning from login or user info updates the icon; when logged
        // in, it also refetches the user detail each time.
        refreshLoginUserTv();
    }
	
	/**
	 * send get user account detailed  service
	 */
	private void sendGetDetailedService() {
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
		} else {
			UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
			if(userAcountInfo != null){
				String url  = "";
				// Account type "1" selects the company endpoint and any other value the buyer
				// endpoint; the uid is URL-encoded and appended.
				if("1".equals(userAcountInfo.type)){
					url = "http://203.0.113.10:8000/api/company/getDetail/uid/";
				}else{
					url = "http://203.0.113.10:8000/api/buyer/getDetail/uid/";
				}
				HttpUtils http = new HttpUtils();
				// The expiry is 1000 * 10 ms = 10 s, so the same GET repeated within that window
				// may be answered from the HTTP cache.
				http.configCurrentHttpCacheExpiry(1000 * 10);
				http.send(HttpRequest.HttpMethod.GET,
						url + Uri.encode(userAcountInfo.uid),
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
								String json = responseInfo.result;
								JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
								
								if (jsonObject != null) {
									String status = jsonObject.optString("status");
									// Only status "0" with a non-empty data field updates the
									// stored user detail; the whole JSON is parsed, not just data.
									// Other outcomes leave it unchanged and failures are only
									// logged.
									if ("0".equals(status)) {
										try {
											String data = jsonObject.optString("data");
											if(!TextUtils.isEmpty(data)){
												UserDetailedPageBean PageBean = UserDetailedPageBean.getCommpanyDetailedPageBean(json);
												BusinessController.setmUserDetailedPageBean(PageBean);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								LogUtils.d("onFailure:" + msg);
							}
						});
			}
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mapView.onPause();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending delayed messages so no handler case touches views or the map after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		mapView.onDestroy();
	}
	
	/**
	 * Keeps the current zoom level and animates over 500 ms.
	 */
	private void setMapCenter(LatLng latLng) {
		if (aMap != null && latLng != null) {
			aMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(latLng, aMap
							.getCameraPosition().zoom), 500, null);
		}
	}
	
	/**
	 * Picks the points to frame. Without a center company, every company is used. Otherwise it
	 * keeps only companies within distance 5 of the center, by MapHelper.getDistance, and first
	 * recenters on the center company. Example: with the center at 30.0,120.0, a company whose
	 * latitude string is empty is dropped, and so is one at distance 7.
	 */
	private void fitMapBounds() {
		
		ArrayList<LatLng> zoomLatLngItems = new ArrayList<LatLng>();
		MapCommpanyInfo centerModel = MapHelper.getCenterCommpay(commpanyInfoModels);
		if(centerModel == null){
			for (MapCommpanyInfo commpanyInfoModel : commpanyInfoModels) {
				zoomLatLngItems.add(MapHelper.model2LatLng(commpanyInfoModel));
			}
		}else{
			
			double centerlatitude = Double.parseDouble(centerModel.latitude);
			double centerlongitude = Double.parseDouble(centerModel.longitude);
			for (MapCommpanyInfo commpanyInfoModel : commpanyInfoModels) {
				double modellatitude = 0 ;
				double modellongitude = 0 ;
				try{
					if(!TextUtils.isEmpty(commpanyInfoModel.latitude)){
						modellatitude = Double.parseDouble(commpanyInfoModel.latitude);
					}
					if(!TextUtils.isEmpty(commpanyInfoModel.longitude)){
						modellongitude = Double.parseDouble(commpanyInfoModel.longitude);
					}
				}catch(Exception ex){
					
				}
				
				// Zero marks a missing coordinate: the defaults stay 0 when a field is empty or
				// fails to parse. A company lying exactly on latitude 0 or longitude 0 is also
				// skipped.
				if(modellatitude == 0 || modellongitude == 0 ){
					continue;
				}
				double distance = MapHelper.getDistance(centerlatitude, centerlongitude, modellatitude, modellongitude);
				if(distance > 5){// 只取距中心点5以内的数据
					continue;
				}
				zoomLatLngItems.add(MapHelper.model2LatLng(commpanyInfoModel));
			}
			setMapCenter(MapHelper.model2LatLng(centerModel));
		}
		
		fitMapBounds(zoomLatLngItems);
	}
	
	/**
	 * Builds the bounding box of the points. Example: 30.1,120.2 and 30.3,120.0 give south-west
	 * 30.1,120.0 and north-east 30.3,120.2. One point only recenters at the current zoom. An empty
	 * list or a missing map leaves the camera unchanged.
	 */
	private void fitMapBounds(ArrayList<LatLng> zoomLatLngItems) {
		if (zoomLatLngItems != null && !zoomLatLngItems.isEmpty()
				&& checkMapData()) {
			
			// 缓存第一个点
			LatLng point0 = zoomLatLngItems.get(0);
			double minLat = point0.latitude;
			double maxLat = point0.latitude;
			double minLon = point0.longitude;
			double maxLon = point0.longitude;

			int count = zoomLatLngItems.size();

			if (count > 1) {
				// 遍历所有点，找到边界点
				for (int i = 0; i < count; i++) {

					LatLng points = zoomLatLngItems.get(i);
					double latitude = points.latitude;
					double longitude = points.longitude;

					if (latitude > maxLat) {
						maxLat = latitude;
					}

					if (latitude < minLat) {
						minLat = latitude;
					}

					if (longitude > maxLon) {
						maxLon = longitude;
					}

					if (longitude < minLon) {
						minLon = longitude;
					}
				}

				LatLng sw = new LatLng(minLat, minLon);
				LatLng ne = new LatLng(maxLat, maxLon);
				fitMapBounds(LatLngBounds.builder().include(sw).include(ne).build());
			} else {
				// 如果只有一个点将地图中心移到该点
				LatLng latLng = zoomLatLngItems.get(0);
				setMapCenter(latLng);
			}

		}

	}

	private void fitMapBounds(LatLngBounds latLngBounds) {
		if (checkMapData()) {
			// Frames the bounds with 5 pixels of padding and animates over 500 ms.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 5);
			if(cu != null){
				aMap.animateCamera(cu,500,null);
			}
		}
	}
	
	
	
	private boolean checkMapData() {
		return aMap != null;
	}
	
	/**
	 * Moves the camera first, then redraws all markers from the same list.
	 */
	private void refreshMapView(){
		fitMapBounds();
		mCompanyListMarkers.refreshCompanyList(commpanyInfoModels);
	}
	/**
	 * A missing cache or an empty company list posts FAILED after 500 ms. Otherwise the companies
	 * are copied into commpanyInfoModels and SUCC is posted after 500 ms. The list is cleared
	 * whenever a cache exists, even when the failure message follows.
	 */
	private void refreshDataFromCache(){
		if(PageSessionCache.getInstance().getGlobleMainPageModelSessionCache() == null){
			mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED, 500);
		}else{
			ArrayList<MapCommpanyInfo> defaultCompanies = PageSessionCache.getInstance().getGlobleMainPageModelSessionCache().companies;
			commpanyInfoModels.clear();
			if(defaultCompanies != null && !defaultCompanies.isEmpty()){
				commpanyInfoModels.addAll(defaultCompanies);
				mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_SUCC, 500);
			}else{
				mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED, 500);
			}
		}
		
	}
	
	/**
	 * get  home page data  service
	 */
	private void sendGetGlobleMainPageBeanService(String param, final int requestCode) {
		// Without a network connection only a toast appears: no request, no loading view.
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
		} else {
			// Stays visible until the handler gets SUCC or FAILED.
			DeviceUtil.showOrHidenView(loading_view, true);
			String url  = "";
			String cityId = String.valueOf(BusinessController.getCurrentCityModel().cityId);
			LogUtils.d("cityId:" + cityId);
			// The city change uses only the city id; search sends the city id plus the keyword in
			// param, both URL-encoded. The city name passed as param for a city change is not
			// used.
			if(requestCode == CITY_SELECT_ACTIVTIY_REQUEST){
				url = "http://203.0.113.10:8000/api/index/changeCity/id/" + Uri.encode(cityId);
			}else if(requestCode == PRODUCT_SEARCH_ACTIVTIY_REQUEST){
				url = "http://203.0.113.10:8000/api/index/search/cityid/" + Uri.encode(cityId) + "/key/"+ Uri.encode(param);
			}
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000 * 10);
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
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							GlobleMainPageBean globleMainPageBean = GlobleMainPageBean.getGlobleMainfromJson(json);
							
							// Status "0" marks success; any other status, or an unparsable body,
							// shows the failure toast.
							if (globleMainPageBean != null && "0".equals(globleMainPageBean.status)) {
								try{
									// A fixed id makes saveOrUpdate overwrite one row instead of
									// adding rows, which the findFirst read in the handler depends
									// on.
									globleMainPageBean.id = "0";
									db.saveOrUpdate(globleMainPageBean);
								} catch (DbException ex) {
									ex.printStackTrace();
								}
								// The handler reads the data back from the database rather than
								// using this object, so the saved row and the session cache stay
								// in step.
								mHandler.sendEmptyMessageDelayed(MSG_TO_GET_CDATA_LIST, 500);
							} else {
								mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED,500);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.d("onFailure:" + msg);
							mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED, 500);
						}
					});
		}

	}
	
	/**
	 * Runs the cache path once the map is ready; an empty session cache at that point shows the
	 * failure toast.
	 */
	protected AMap.OnMapLoadedListener mOnMapLoadedListener = new AMap.OnMapLoadedListener() {
        
        @Override
        public void onMapLoaded() {
           refreshDataFromCache();
        }
    };

	@Override
	public void onClick(View view) {
		// Clicks flagged as fast double clicks are ignored, so a screen is not opened twice.
		if (!CheckDoubleClick.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.hot_city_view:
				Intent go_to_city_list_intent = new Intent();
				go_to_city_list_intent.setClass(HomePageActivity.this,
						CitySelectActivity.class);
				startActivityForResult(go_to_city_list_intent,
						CITY_SELECT_ACTIVTIY_REQUEST);
				break;
			case R.id.login_user_view:
				// Without a logged-in account the login screen opens for a result; otherwise the
				// user info screen opens directly.
				if(BusinessController.getUserAcountInfo() == null){
					Intent go_to_login_in_intent = new Intent();
					go_to_login_in_intent.setClass(this, LoginActivity.class);
					startActivityForResult(go_to_login_in_intent,LOGIN_ACTIVTIY_REQUEST);
				}else{
					Intent go_to_user_info_intent = new Intent();
					go_to_user_info_intent.setClass(this, UserInfoActivity.class);
					startActivity(go_to_user_info_intent);
				}
				break;
			case R.id.user_product_search_tv:
				Intent go_to_product_search_list_intent = new Intent();
				go_to_product_search_list_intent.setClass(
						HomePageActivity.this, ProductSearchActivity.class);
				startActivityForResult(go_to_product_search_list_intent,PRODUCT_SEARCH_ACTIVTIY_REQUEST);
				break;
			case R.id.home_page_recomm_im:
				// Shown at the bottom right of the map root, raised by 64 dp converted to pixels.
				RecommListPopupWindow popupWindow = new RecommListPopupWindow(this);
				popupWindow.showAtLocation(
					    findViewById(R.id.map_root_view), 
					    Gravity.RIGHT|Gravity.BOTTOM, 
					    0, 
					    DeviceUtil.getPixelFromDip(64.0f, this));
				break;
			default:
				break;
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results act. The search label is reset to its default text first, and a
		// search result then overwrites it with the product name.
		if (resultCode == Activity.RESULT_OK) {
			user_product_search_tv.setText("找产品找企业");
			if (intent != null) {
				
				if(requestCode == CITY_SELECT_ACTIVTIY_REQUEST){
					CityModel cityModel = (CityModel) intent.getSerializableExtra("city_model");
					if (cityModel != null) {
						hot_city_tv.setText(cityModel.cityName);
						// The city must be stored before the request, because
						// sendGetGlobleMainPageBeanService reads the city id from
						// BusinessController.
						BusinessController.setCurrentCityModel(cityModel);
						sendGetGlobleMainPageBeanService(cityModel.cityName,requestCode);
					}
				}else if(requestCode == PRODUCT_SEARCH_ACTIVTIY_REQUEST){
					ProductInfoSearchModel productInfoModel = (ProductInfoSearchModel) intent.getSerializableExtra("product_model");
					if (productInfoModel != null) {
						user_product_search_tv.setText(productInfoModel.name);
						sendGetGlobleMainPageBeanService(productInfoModel.name,requestCode);
					}
				}else if(requestCode == LOGIN_ACTIVTIY_REQUEST){
					// Updates the login icon right away instead of waiting for onResume.
					refreshLoginUserTv();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	public void onBackPressed() {
		// Back asks for confirmation; only the positive button finishes the activity, and the
		// negative one just dismisses the dialog.
		new AlertDialog.Builder(this)
		.setTitle("确认退出吗？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
					}
				})
		.setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	}
	
	/**
	 *  refresh login user text view
	 */
	private void refreshLoginUserTv(){
		UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
		// Logged out shows text with no background; logged in clears the text and shows a company
		// icon for type "1" or a buyer icon otherwise.
		if(userAcountInfo == null){
			if(login_user_tv != null){
				login_user_tv.setText("登录");
				login_user_tv.setBackground(null);
			}
		}else{
			String type = userAcountInfo.type;
			if("1".equals(type)){
				if(login_user_tv != null){
					login_user_tv.setText("");
					login_user_tv.setBackgroundResource(R.drawable.commpany_head_icon);
				}
			}else{
				if(login_user_tv != null){
					login_user_tv.setText("");
					login_user_tv.setBackgroundResource(R.drawable.buyer_head_icon);
				}
			}
			
			// send get user detailed page service
			sendGetDetailedService();
		}
	}
}
