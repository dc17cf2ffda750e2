/*
 * Shows a buyer profile read-only for the UID passed in the launching intent. The UID drives an
 * HTTP GET whose JSON reply is checked, wrapped in a UserDetailedPageBean and stored in mPageBean.
 * The callback then posts a delayed message to a main-thread handler, which decodes the bean's
 * data with Gson and fills the setting rows. Each filled row keeps its value both as summary text
 * and as view tag, and the phone row's tag is what a click dials. The wait overlay is shown before
 * the request and hidden by every failure branch or by the handler once the rows are filled.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.bean.UserDetailedPageBean;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.model.PurchaserDetailedInfo;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.android.zjbuyer.widget.ViewSettingItemSimple;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

public class PurchaserInfoDetailedActivityForFaved extends Activity implements View.OnClickListener {
    /**
     * Message codes for mHandler; the success code is posted from the GET callback once mPageBean
     * has been parsed.
     */
    private static final int MSG_GET_CDATA_LIST_SUCC = 1;
    private static final int MSG_GET_CDATA_LIST_FAILED = 2;
    
    private ViewSettingItemSimple buyer_info_nickname_view;
    
    private ImageView top_bar_left_btn;
    private TextView top_bar_tv;

    
    private ViewSettingItemSimple buyer_info_gender_view;
    private ViewSettingItemSimple buyer_info_phone_view;
    private ViewSettingItemSimple buyer_info_modif_pwd_view;
    private ViewSettingItemSimple buyer_info_requrie_view;
    private ViewSettingItemSimple buyer_info_auth_view;
    private TextView logout_btn;
    
    /**
     * Matched in onActivityResult; a matching result carries the keys USER_INFO_ITEM_TYPE and
     * last_newInfo, the same extras PurchaserInfoModifyActivity puts in its result.
     */
    private static final int REQUEST_MODIFY_PURCHASER_INFO_CODE = 12;
    
    /**
     * Profile id read from the UID_KEY intent extra and placed into the GET path; the view fields
     * are only bound when it is non-empty.
     */
    String uid;
    /**
     * Written by the GET success callback before the handler message is posted, and read by the
     * handler one second later.
     */
    UserDetailedPageBean mPageBean;
    
    /**
     * Overlay shared by showWaitMsg and hideWaitMsg; both dereference it, so it must be found
     * before any request starts.
     */
    private View requestingView = null;
    private TextView requestingTips = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_detailed_layout);
        
        initView();
    }

    private void initView() {
    	uid = getIntent().getStringExtra("UID_KEY");
    	
    	// A missing or empty UID finishes the screen at once, with no views bound and no request
    	// sent.
    	if(TextUtils.isEmpty(uid))
        {
    		finish();
        }else{
        	top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
            top_bar_left_btn.setOnClickListener(this);
            top_bar_left_btn.setVisibility(View.VISIBLE);
            
            top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
            top_bar_tv.setText(R.string.user_info_title);
            
            buyer_info_nickname_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_nickname_view);
            buyer_info_gender_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_gender_view);
            
            buyer_info_phone_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_phone_view);
            buyer_info_phone_view.setOnClickListener(this);
            
            buyer_info_modif_pwd_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_modif_pwd_view);
            // The password, authentication and logout rows stay hidden here; only nickname,
            // gender, phone and requirement are filled.
            buyer_info_modif_pwd_view.setVisibility(View.GONE);
            
            buyer_info_requrie_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_requrie_view);
            
            buyer_info_auth_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_auth_view);
            buyer_info_auth_view.setVisibility(View.GONE);
            
            logout_btn = (TextView) findViewById(R.id.logout_btn);
            logout_btn.setVisibility(View.GONE);
            
            requestingView = findViewById(R.id.requstingWaitView);
            requestingTips = (TextView) requestingView.findViewById(R.id.requstingWaitTips);
            
            // Called last so that every row and the overlay are bound before the callbacks can
            // touch them.
            sendGetPurchaseDetailedService();
        }

    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 12 is handled; a cancelled return leaves every row
        // unchanged.
        if(requestCode == REQUEST_MODIFY_PURCHASER_INFO_CODE && resultCode == RESULT_OK) {
            String item_type = data.getStringExtra("USER_INFO_ITEM_TYPE");
            String last_input = data.getStringExtra("last_newInfo");
            if("USER_INFO_ITEM_NICKNAME".equals(item_type)) {

                // Summary and tag are set together so that the tag keeps matching the visible
                // value.
                buyer_info_nickname_view.setSummery(last_input);
                buyer_info_nickname_view.setTag(last_input);
            } else if("USER_INFO_ITEM_PHONE".equals(item_type)) {

            	
            	// Updating the tag here is what makes a later phone-row click dial the edited
            	// number.
            	buyer_info_phone_view.setSummery(last_input);
            	buyer_info_phone_view.setTag(last_input);
                
            } else if("USER_INFO_ITEM_REQUIRE".equals(item_type)) {
                
            	// For the requirement only the tag changes; the visible summary keeps its previous
            	// text.
            	buyer_info_requrie_view.setTag(last_input);
            }
            
        }
        
    }

    @Override
    public void onClick(View view) {
        // Clicks that CheckDoubleClick reports as too fast are dropped, so one tap cannot start
        // two calls or two finishes.
        if(CheckDoubleClick.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.top_bar_left_btn:
                finish();
                break;
            case R.id.buyer_info_phone_view:
            	// The number comes from the row's tag, set when details load or when an edit
            	// result returns, not from its displayed text.
            	String phone = (String)view.getTag();
            	// With no number stored, the click does nothing.
            	if(TextUtils.isEmpty(phone))
                {
            		
            	}else{
            		// ACTION_CALL places the call directly instead of opening the dialer, which on
            		// Android needs the CALL_PHONE permission.
            		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));  
                    startActivity(intent);  
            	}
            	break;
            default:
                break;
        }
    }
    
    /**
     * Bound to the main looper so the row updates run on the UI thread whichever thread sends the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_CDATA_LIST_SUCC:
                    try {
                        if(mPageBean != null)
                        {
                        	Gson gson = new Gson();
                        	// mPageBean.data holds a JSON string decoded into
                        	// PurchaserDetailedInfo; a Gson parse error falls through to the catch
                        	// below.
                        	PurchaserDetailedInfo info = gson.fromJson(mPageBean.data,PurchaserDetailedInfo.class);
                        	if(info != null)
                            {
                        		buyer_info_nickname_view.setSummery(info.name);
                        		buyer_info_nickname_view.setTag(info.name);
                        		// Only the gender value "1" picks the first label; any other
                        		// value, including null or "0", gets the second.
                        		if("1".equals(info.gender))
                                {
                        			buyer_info_gender_view.setSummery("男");
                                }else{
                                	buyer_info_gender_view.setSummery("女");
                                }
                            	buyer_info_phone_view.setSummery(info.mobilephone);
                            	buyer_info_phone_view.setTag(info.mobilephone);
                            	buyer_info_requrie_view.setTag(info.requirement);
                            	buyer_info_requrie_view.setSummery(info.requirement);

                            }else
                         	{
                        		Toast.makeText(PurchaserInfoDetailedActivityForFaved.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                            }
                        }else
                        {
                        	Toast.makeText(PurchaserInfoDetailedActivityForFaved.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                        }
                        
                    } catch (Exception e) {
                    	Toast.makeText(PurchaserInfoDetailedActivityForFaved.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // Reached after the success branch, both null branches and the catch, so the
                    // overlay always closes once the message is handled.
                    hideWaitMsg();
                    break;
                default:
                    break;
            }
        }
    };
    private void sendGetPurchaseDetailedService() {
        // Without a network the method returns before the overlay is shown, so the screen stays
        // empty.
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        
        showWaitMsg(R.string.load_tip);
        HttpUtils http = new HttpUtils();
        // Cached responses expire after 1000 * 10 = 10000 ms, so a repeat GET of the same URL
        // within ten seconds may be served from the HttpUtils cache.
        http.configCurrentHttpCacheExpiry(1000 * 10);
        // Uri.encode keeps the UID as a single path segment; for example "a/b" is sent as "a%2Fb".
        http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:8000/api/buyer/getDetail/uid/"+Uri.encode(uid),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("response:" + responseInfo.result);
                        String json = responseInfo.result;
                        JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
                        // The if branch is empty: a non-null object continues, while a null one
                        // hides the overlay, shows the failure toast and returns.
                        if (jsonObject != null); else {
                        	hideWaitMsg();
                        	Toast.makeText(PurchaserInfoDetailedActivityForFaved.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String status = jsonObject.optString("status");
                        // The server reports success as status "0"; optString yields an empty
                        // string when the key is missing, so a missing status counts as failure.
                        if (!"0".equals(status)) {
                        	hideWaitMsg();
                        	Toast.makeText(PurchaserInfoDetailedActivityForFaved.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        
                        try {

                            // The data field must be non-empty, but the whole response string, not
                            // just data, is handed to getCommpanyDetailedPageBean.
                            String data = jsonObject.optString("data");
                            if(TextUtils.isEmpty(data))
                            {
                            	hideWaitMsg();
                            	Toast.makeText(PurchaserInfoDetailedActivityForFaved.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                            }else{
                            	mPageBean = UserDetailedPageBean.getCommpanyDetailedPageBean(json);
                            	if(mPageBean != null)
                                {
                            		// The overlay stays visible during the 1000 ms delay; hiding
                            		// it is left to the handler.
                            		mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_SUCC, 1000);
                                }
                            }
                            
                        } catch (Exception e) {
                        	hideWaitMsg();
                        	Toast.makeText(PurchaserInfoDetailedActivityForFaved.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("onFailure:" + msg);
                        hideWaitMsg();
                        Toast.makeText(PurchaserInfoDetailedActivityForFaved.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Posts a gender edit for the logged-in account (uid from BusinessController, not the viewed
     * UID), with the value Uri-encoded before it goes into the body. Neither callback gives any UI
     * feedback or touches the overlay.
     */
    private void sendEditBuyerGenderInfoService(final String newInfo)
    {

        LogUtils.d("newInfo::" + newInfo);
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        
        // An empty value returns silently, after the network check has already run.
        if(TextUtils.isEmpty(newInfo))
        {
            return;
        }else{
        	UserAcountInfo userInfo = BusinessController.getUserAcountInfo();
            // Without a logged-in account nothing is sent.
            if(userInfo != null)
            {
            	String uid = userInfo.uid;
            	String modifyType = "gender";
            	        	
            	RequestParams params = new RequestParams();
                params.addBodyParameter("uid", uid);
                params.addBodyParameter(modifyType, Uri.encode(newInfo));
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000 * 10);
                http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8000/api/buyer/doEdit", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                            }
    
                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                            }
    
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                LogUtils.d("response:" + responseInfo.result);
                                
                                String json = responseInfo.result;
                                JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
                                if (jsonObject != null); else {
                                    return;
                                }
                                String status = jsonObject.optString("status");
                                if (!"0".equals(status)) {
                                    return;
                                }
                            }
    
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                
                            }
                        });
            }
        }
    }
    
    private void showWaitMsg(int textid)
    {
    	// The tip text is replaced on every call, even when the overlay is already visible.
    	if(requestingView.getVisibility() != View.VISIBLE)
        {
    		requestingView.setVisibility(View.VISIBLE);
        }
    	requestingTips.setText(textid);
    }
    
    private void hideWaitMsg()
    {
    	// Only a visible overlay is hidden and has its text cleared, so repeated calls are
    	// harmless.
    	if(requestingView.getVisibility() == View.VISIBLE)
        {
    		requestingView.setVisibility(View.GONE);
    		requestingTips.setText(null);
        }
    }
}
