/*
 * Runs the startup sequence and decides where the app goes next. onCreate opens the local database
 * and restores the stored account, which starts a background request for user details. It then
 * gets a city, either from a location fix or from the default in Config, and pullData fetches that
 * city's main-page JSON and stores it in the database. mHandler then reads the stored page back
 * into PageSessionCache and leaves for the guide or main screen. The database field must be
 * created before any of these steps touch it, and BusinessController holds the user, city and
 * position that they share.
 */
package com.android.zjbuyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.zjbuyer.bean.GlobleMainPageBean;
import com.android.zjbuyer.bean.UserDetailedPageBean;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.config.Config;
import com.android.zjbuyer.model.CityModel;
import com.android.zjbuyer.model.MyPositionModel;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.pagemodel.GlobleMainPageModel;
import com.android.zjbuyer.pagemodel.PageSessionCache;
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

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SplashActivty extends Activity implements AMapLocationListener {

	private static String TAG = SplashActivty.class.getSimpleName();
	private static  int LOACTION_TIMEOUT = 5 * 1000;
	/**
	 * Message codes for mHandler. Success and failure share one branch, so both end by reading
	 * whatever page data the database holds.
	 */
	private static final int MSG_TO_PULL_DATA =-1;
	private static final int MSG_GET_CDATA_LIST_SUCC =1;
	private static final int MSG_GET_CDATA_LIST_FAILED =2;
	private static final int MSG_LOACTION =3;

	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Set in initDb during onCreate. Every later read and write relies on it, including those in
	 * network and location callbacks.
	 */
	private DbUtils db = null;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts the
	 * message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TO_PULL_DATA:
				pullData();
				break;
			// Only forwards to MSG_TO_PULL_DATA, so it also ends in pullData.
			case MSG_LOACTION:
			mHandler.sendEmptyMessage(MSG_TO_PULL_DATA);
			break;
			// On success this finds the row just saved with id "0". On failure it finds whatever
			// an earlier launch stored, or nothing, in which case the session cache is not filled
			// but the screen still moves on.
			case MSG_GET_CDATA_LIST_SUCC:
			case MSG_GET_CDATA_LIST_FAILED:
				try {
					GlobleMainPageBean pagebean= db.findFirst(GlobleMainPageBean.class);
					if(pagebean!=null){
						LogUtils.d("pagebean:"+pagebean.data);
						Gson gson=new Gson();
						// The bean's data field holds the raw response JSON, which Gson turns into
						// the page model.
						GlobleMainPageModel pageModel=gson.fromJson(pagebean.data, GlobleMainPageModel.class);
						LogUtils.d("pageModel:"+pageModel);
						PageSessionCache.getInstance().
								putGlobleMainPageModelSessionCache(pageModel);
					}

				} catch (DbException e) {
					e.printStackTrace();
				}
				// Runs even after a DbException, so the splash screen is left after every pull
				// attempt.
				finishCurrentActivity();
			break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		// Must come before getUserInfo and the location start, since both lead to code that reads
		// or writes db.
		initDb();
		getUserInfo();
		
		ShareSDK.initSDK(this);
		startLocationGdService();
	}

	private void initDb() {
		db = DbUtils.create(this);
		db.configAllowTransaction(true);
		db.configDebug(true);
	}

	private void getUserInfo() {
		try {
			// The first stored account row, if there is one, becomes the current user. The detail
			// request below is only sent when a user exists.
			UserAcountInfo userAccount=db.findFirst(UserAcountInfo.class);
			if(userAccount!=null) BusinessController.setUserAcountInfo(userAccount);
		} catch (DbException e) {
			e.printStackTrace();
		}
		sendGetDetailedService();
	}
	private void sendGetDetailedService() {
		// 网络没有进行其他的请求
        if(!DeviceUtil.isNetworkAvailable(this)){
        	// Without a network only a toast is shown, and the request is not retried.
        	WindowWrapper.getInstance().showText(this,R.string.no_network,Toast.LENGTH_LONG);
        }else{
        	UserAcountInfo userAcountInfo=BusinessController.getUserAcountInfo();
        	if(userAcountInfo!=null){
        		String url = "";
        		// Type "1" selects the company endpoint. Any other value, including null, selects
        		// the buyer endpoint.
        		if("1".equals(userAcountInfo.type)){
        			url="http://203.0.113.10:8000/api/company/getDetail/uid/";
        		}else{
        			url="http://203.0.113.10:8000/api/buyer/getDetail/uid/";
        		}
        		HttpUtils http = new HttpUtils();
        		// Responses to an identical GET URL may come from the HttpUtils cache for 10000
        		// ms.
        		http.configCurrentHttpCacheExpiry(10000);
        		http.send(HttpRequest.HttpMethod.GET,
        				url+Uri.encode(userAcountInfo.uid), 
				    new RequestCallBack<String>(){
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
				    		if(null != jsonObject){
				    			String status = jsonObject.optString("status");
								if ("0".equals(status)) {
									try {
										String data = jsonObject.optString("data");
										if (!TextUtils.isEmpty(data)) {
											UserDetailedPageBean PageBean=UserDetailedPageBean.
													getCommpanyDetailedPageBean(json);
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
				        	LogUtils.d("onFailure:"+msg);
				        }
				    });
        	}
        }
	}
	private void getCityModelInfo(){
		try {
			// Uses the stored city if there is one. Otherwise it saves the current
			// BusinessController city under id "0".
			CityModel cityModel = db.findFirst(CityModel.class);
			if(cityModel!=null) BusinessController.setCurrentCityModel(cityModel);
			else {
				cityModel=BusinessController.getCurrentCityModel();
				cityModel.id="0";
				db.saveOrUpdate(cityModel);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	private void startLocationGdService() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With true, only enabled providers are returned.
		List<String> providers = locationManager.getProviders(true);
		// Without an enabled provider it takes the Config city for an empty name and pulls data
		// right away, without waiting for a location.
		if (providers == null|| 0 == providers.size()) {//no location perviders
			CityModel cityModel=Config.getCurrentCityModel("");
			BusinessController.setCurrentCityModel(cityModel);
			MyPositionModel myPositionModel=BusinessController.getMyPositionModel();
			// Sets again the position BusinessController already holds, so an earlier known
			// position is kept.
			if(myPositionModel!=null) BusinessController.setMyPositionModel(myPositionModel);
			pullData();
		} else {//location perviders is available
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// The result comes back through onLocationChanged(AMapLocation).
			mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
			// GPS is switched off for this request.
			mLocationManagerProxy.setGpsEnable(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location proxy so no more callbacks reach a destroyed activity.
		stopLocation();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Swallows the Back key release so the user cannot leave the splash screen with it.
		if(keyCode==KeyEvent.KEYCODE_BACK)return true;
		return super.onKeyUp(keyCode, event);
	}
	private void finishCurrentActivity() {
		// Compares the installed version code with the stored one, which defaults to 0 so a first
		// install shows the guide. Example: stored 3 and installed 4 saves 4 and opens the guide.
		// On the next launch 4 > 4 is false, so MainActivity opens.
		int versionCode = DeviceUtil.getVersionCode(this);
		SharedPreferences settings = this. getSharedPreferences("versionCode", Context.MODE_PRIVATE);
		int lastVersionCode = settings.getInt("versionCode", 0);
		if (versionCode > lastVersionCode) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("versionCode", versionCode);
			editor.commit();
			Intent intent = new Intent(this, UserGuidanceActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}
	public void pullData(){
		//  网络没有进行其他的请求
        if(!DeviceUtil.isNetworkAvailable(this)){
			// Failure is reported at once, without the 500 ms delay, so the handler falls back to
			// cached page data.
			mHandler.sendEmptyMessage(MSG_GET_CDATA_LIST_FAILED);
        }else{
    		CityModel cityModel= BusinessController.getCurrentCityModel();
    		// The city's numeric id is URI-encoded as the last path segment.
    		String cityid=String.valueOf(cityModel.cityId);
    		HttpUtils http = new HttpUtils();
    		http.configCurrentHttpCacheExpiry(10000);
    		http.send(HttpRequest.HttpMethod.GET,
    				"http://203.0.113.10:8000/api/index/changeCity/id/" + Uri.encode(cityid), 
			    new RequestCallBack<String>(){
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
			        	GlobleMainPageBean globleMainPageBean=GlobleMainPageBean.getGlobleMainfromJson(json);
			        	// Only a parsed bean with status "0" is stored. The fixed id "0" makes
			        	// each save target the same row, so findFirst in the handler sees the
			        	// latest page.
			        	if(globleMainPageBean!=null&&"0".equals(globleMainPageBean.status)){
			        		try {
								globleMainPageBean.id="0";
								db.saveOrUpdate(globleMainPageBean);
							} catch (DbException e) {
								e.printStackTrace();
							}
			        		// Waits 500 ms before the handler reads the data back and leaves the
			        		// screen.
			        		mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_SUCC, 500);
			        	}else {
			        		mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED,500);
			        	}
			        }        
			        @Override
			        public void onFailure(HttpException error, String msg) {
			        	LogUtils.d("onFailure:"+msg);
			        	mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_FAILED,500);
			        }
			    });
        }
	}
	
	/**
	 * These android.location callbacks only log or do nothing. The location result is handled by
	 * the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(TAG, "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "onStatusChanged");
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.d(TAG, "onLocationChanged::amapLocation=" + amapLocation);
		// Error code 0 counts as a usable fix. A null location or any other code takes the
		// default-city branch.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			String cityName = amapLocation.getCity();
			
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("cityName", cityName);
			// Reports the located city name as the analytics event "location_city".
			MobclickAgent.onEvent(this, "location_city",map);
			
			MyPositionModel myPositionModel = new MyPositionModel();
			// The fixed id "0" keeps one stored position row that each fix overwrites.
			myPositionModel.id="0";
			myPositionModel.cityName=cityName;
			myPositionModel.latitude=String.valueOf(geoLat);
			myPositionModel.longitude=String.valueOf(geoLng);

			// Config maps the located city name to a CityModel. The failure branch passes an empty
			// name instead.
			CityModel cityModel = Config.getCurrentCityModel(cityName);
			BusinessController.setCurrentCityModel(cityModel);
			BusinessController.setMyPositionModel(myPositionModel);
			try {
				db.saveOrUpdate(myPositionModel);
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			CityModel cityModel=Config.getCurrentCityModel("");
			BusinessController.setCurrentCityModel(cityModel);
			MyPositionModel myPositionModel=BusinessController.getMyPositionModel();
			if(myPositionModel!=null) BusinessController.setMyPositionModel(myPositionModel);
		}
		// Runs after both branches, so a failed fix still loads data for the default city.
		pullData();
	}

	private void stopLocation() {
		// The null check lets this run even when location was never started. Clearing the field
		// makes repeated calls do nothing.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

}
