/*
 * Shows and edits the signed-in account's company profile. On create it reads the account from
 * BusinessController, binds every row as a click target and fetches the company detail over HTTP.
 * The response callback stores the parsed page bean and posts a message, so the main-thread
 * handler fills each row's summary and tag. Each row's tag holds its current value, as plain text
 * or a JSON string; onClick hands that value to an editor started for result, and onActivityResult
 * writes the edited value back into the same tag. Logout clears the stored account, keeps the wait
 * overlay up for two seconds, then finishes.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.content.Intent;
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
import com.android.zjbuyer.model.BusinessTypeModel;
import com.android.zjbuyer.model.CommpanyDetailedModel;
import com.android.zjbuyer.model.PartnerModel;
import com.android.zjbuyer.page.account.GetPwdActivity;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.MyInputMethodManager;
import com.android.zjbuyer.utils.WindowWrapper;
import com.android.zjbuyer.widget.ViewSettingItemSimple;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommpanyInfoDetailedActivity extends Activity implements View.OnClickListener{
	private ImageView top_bar_left_btn;
	private ImageView top_bar_right_btn;
	private TextView top_bar_tv;
	private ViewSettingItemSimple commpany_name_view;
	private ViewSettingItemSimple commpany_location_navigation_view;
	private ViewSettingItemSimple commpany_phone_view;
	private ViewSettingItemSimple commpany_intro_view;
	private ViewSettingItemSimple commpany_partner_view;
	private ViewSettingItemSimple commpany_comments_view;
	private ViewSettingItemSimple commpany_modify_psd_view;
	private ViewSettingItemSimple commpany_buz_intro_view;
	private ViewSettingItemSimple commpany_product_list_view;
	
	private ViewSettingItemSimple commpany_level_view;
	private TextView logout_btn;
	/**
	 * Request code shared by every editor launched from this screen; onActivityResult never checks
	 * it, so all editors return through one path.
	 */
	private static final int REQUEST_MODIFY_COMPANY_INFO_CODE = 14;
	/**
	 * Overlay shown during the detail fetch and during logout; showWaitMsg and hideWaitMsg toggle
	 * it together with its tip text.
	 */
	private View requestingView = null;
	private TextView requestingTips = null;
	/**
	 * Message codes for mHandler; only MSG_GET_CDATA_LIST_SUCC is handled, and any other what
	 * value falls to the default branch.
	 */
	private static final int MSG_GET_CDATA_LIST_SUCC = 1;
	private static final int MSG_GET_CDATA_LIST_FAILED = 2;
	/**
	 * Last parsed detail response; the HTTP callback writes it before sending the success message,
	 * and mHandler reads it.
	 */
	UserDetailedPageBean mPagebean;
	/**
	 * Account snapshot taken in init(); the fetch, the product list and logout each re-read the
	 * account from BusinessController instead.
	 */
	UserAcountInfo userAcountInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commpany_info_detailed_layout);
		
		// initView must run last because it starts the fetch, which needs the views and the
		// overlay already bound.
		initDb();
		init();
		initView();
	}

	private void initDb() {
		
	}

	private void init() {
		userAcountInfo = BusinessController.getUserAcountInfo();
	}

	private void initView() {
		top_bar_left_btn = (ImageView)findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		
		top_bar_right_btn = (ImageView)findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setVisibility(View.INVISIBLE);
		
		top_bar_tv = (TextView)findViewById(R.id.top_bar_tv);
		top_bar_tv.setText(R.string.commpany_info_title);
		
		commpany_name_view = (ViewSettingItemSimple)findViewById(R.id.commpany_name_view);
		commpany_name_view.setOnClickListener(this);
		commpany_phone_view = (ViewSettingItemSimple)findViewById(R.id.commpany_phone_view);
		commpany_phone_view.setOnClickListener(this);
		commpany_location_navigation_view = (ViewSettingItemSimple)findViewById(R.id.commpany_location_navigation_view);
		commpany_location_navigation_view.setOnClickListener(this);
		commpany_intro_view = (ViewSettingItemSimple)findViewById(R.id.commpany_intro_view);
		commpany_intro_view.setOnClickListener(this);
		commpany_comments_view = (ViewSettingItemSimple)findViewById(R.id.commpany_comments_view);
		commpany_comments_view.setOnClickListener(this);
		commpany_comments_view.setTitle("修改密码");
		commpany_comments_view.setIcon(R.drawable.mima);
		commpany_partner_view= (ViewSettingItemSimple)findViewById(R.id.commpany_partner_view);
		commpany_partner_view.setOnClickListener(this);
		commpany_buz_intro_view= (ViewSettingItemSimple)findViewById(R.id.commpany_buz_intro_view);
		commpany_buz_intro_view.setOnClickListener(this);
		commpany_product_list_view= (ViewSettingItemSimple)findViewById(R.id.commpany_product_list_view);
		commpany_product_list_view.setOnClickListener(this);
		commpany_modify_psd_view= (ViewSettingItemSimple)findViewById(R.id.commpany_modify_psd_view);
		commpany_modify_psd_view.setOnClickListener(this);
		
		commpany_level_view= (ViewSettingItemSimple)findViewById(R.id.commpany_level_view);
		commpany_level_view.setOnClickListener(this);
		
		logout_btn = (TextView)findViewById(R.id.logout_btn);
		logout_btn.setOnClickListener(this);
		
		// The overlay is bound before the fetch below because sendGetCompanyDetailedService calls
		// showWaitMsg.
		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView)requestingView.findViewById(R.id.requstingWaitTips);
		sendGetCompanyDetailedService();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the soft keyboard on every resume, including a return from one of the editors.
		MyInputMethodManager.hideSoftInput(this, top_bar_tv);
	}
	private void sendGetCompanyDetailedService(){
		// With no network only a toast is shown, with no overlay and no retry, so the rows stay
		// empty until the activity is created again.
		if(!DeviceUtil.isNetworkAvailable(this)){
			WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
		}else{
			final UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
			// Without a signed-in account there is no uid to put in the URL, so the request is not
			// sent.
			if(userAcountInfo == null){
				Toast.makeText(CommpanyInfoDetailedActivity.this, "获取公司详情失败",Toast.LENGTH_LONG).show();
			}else{
				showWaitMsg(R.string.load_tip);
				
				HttpUtils http = new HttpUtils();
		        // Cached GET responses are reused for 10*1000 ms, so reopening the screen within
		        // ten seconds can show the earlier response.
		        http.configCurrentHttpCacheExpiry(10*1000);
		        http.send(HttpRequest.HttpMethod.GET,
		                "http://203.0.113.10:8000/api/company/getDetail/uid/" + userAcountInfo.uid,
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
		                        // Three checks must pass before success: the body parses as JSON,
		                        // status equals "0", and data is non-empty. Each miss hides the
		                        // overlay and shows the failure toast.
		                        JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
		                        if(jsonObject ==null){
		        					hideWaitMsg();
		        					Toast.makeText(CommpanyInfoDetailedActivity.this, "获取公司详情失败",Toast.LENGTH_LONG).show();
		        					return;
		        				}
		                        String status = jsonObject.optString("status");
		        				if(!"0".equals(status)){
		        					hideWaitMsg();
		        					Toast.makeText(CommpanyInfoDetailedActivity.this, "获取公司详情失败",Toast.LENGTH_LONG).show();
		        					return;
		        				}
		        				try{
		        					String data = jsonObject.optString("data");
		        					if(!TextUtils.isEmpty(data)){
		        						// The whole response string goes to the bean factory, and
		        						// the bean is also stored in BusinessController for other
		        						// screens. The overlay stays up here until mHandler has
		        						// filled the rows.
		        						mPagebean = UserDetailedPageBean.getCommpanyDetailedPageBean(json);
		        						BusinessController.setmUserDetailedPageBean(mPagebean);
		        						mHandler.sendEmptyMessage(MSG_GET_CDATA_LIST_SUCC);
		        					}else{
		        						hideWaitMsg();
		        						Toast.makeText(CommpanyInfoDetailedActivity.this, "获取公司详情失败",Toast.LENGTH_LONG).show();
		        					}
		        				} catch (Exception e) {
		        					hideWaitMsg();
		        					e.printStackTrace();
		        				}
		                    }
		                    
		                    @Override
		                    public void onFailure(HttpException error, String msg) {
		                    	LogUtils.d("onFailure:"+msg);
		                    	// A network failure hides the overlay and only logs the message,
		                    	// without a toast.
		                    	hideWaitMsg();
		                    }
		                });
			}
		}
	}
	/**
	 * Bound to the main looper, so the row updates run on the UI thread whatever thread delivered
	 * the HTTP callback.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_GET_CDATA_LIST_SUCC:
					try{
						LogUtils.d("pagebean:"+mPagebean);
						if(mPagebean != null){
							Gson gson = new Gson();
							// mPagebean.data is parsed again into the model. A null model, a null
							// bean or any exception shows the failure toast.
							CommpanyDetailedModel info = gson.fromJson(mPagebean.data, CommpanyDetailedModel.class);
							if(info!=null){
								commpany_name_view.setSummery(info.name);
								// Tags mirror the summaries for the text rows. The intro, partner,
								// business and level rows get only tags, which later travel to
								// their editors.
								commpany_name_view.setTag(info.name);
								commpany_phone_view.setSummery(info.mobilephone);
								commpany_phone_view.setTag(info.mobilephone);
								commpany_location_navigation_view.setSummery(info.addtress);
								commpany_location_navigation_view.setTag(info.addtress);
								commpany_intro_view.setTag(info.introduce);
								// List fields are stored as Gson JSON strings; a null list is
								// serialized as the text "null".
								commpany_partner_view.setTag(getPartnerJsonString(info.partner));
								commpany_buz_intro_view.setTag(getMainBuzJsonString(info.mainBusinessType));
								commpany_level_view.setTag(getLevelJsonString(info.pics));
							}else{
								Toast.makeText(CommpanyInfoDetailedActivity.this, "获取公司详情失败",Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(CommpanyInfoDetailedActivity.this, "获取公司详情失败",Toast.LENGTH_LONG).show();
						}
						// Hidden on both the success and the toast branches, after the rows are
						// filled.
						hideWaitMsg();
					} catch (Exception e) {
						hideWaitMsg();
						Toast.makeText(CommpanyInfoDetailedActivity.this, "获取公司详情失败",Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		};
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries data is applied, whatever the request or result code. The item
		// type picks the row whose tag is replaced by last_newInfo; for name, phone and address
		// the summary is replaced too. Unknown types are ignored.
		if(data != null){
			String item_type = data.getStringExtra("USER_INFO_ITEM_TYPE");
			String last_input = data.getStringExtra("last_newInfo");
			if("COMMPANY_INFO_ITEM_ADDRESS".equals(item_type)){
				commpany_location_navigation_view.setTag(last_input);
				commpany_location_navigation_view.setSummery(last_input);
			}else if("COMMPANY_INFO_ITEM_NAME".equals(item_type)){
				commpany_name_view.setTag(last_input);
				commpany_name_view.setSummery(last_input);
			}else if("COMMPANY_INFO_ITEM_PHONE".equals(item_type)){
				commpany_phone_view.setTag(last_input);
				commpany_phone_view.setSummery(last_input);
			}else if("COMMPANY_INFO_ITEM_INTRO".equals(item_type)){
				commpany_intro_view.setTag(last_input);
			}else if("COMMPANY_INFO_ITEM_BUZ".equals(item_type)){
				commpany_buz_intro_view.setTag(last_input);
			}else if("COMMPANY_INFO_ITEM_LEVEL".equals(item_type)){
				commpany_level_view.setTag(last_input);
			}else if("COMMPANY_INFO_ITEM_PARTNER".equals(item_type)){
				commpany_partner_view.setTag(last_input);
			}
		}
	}

	private void showWaitMsg(int textid) {
    	// Visibility changes only when needed, but the tip text is always reset, so a second call
    	// just swaps the message.
    	if(requestingView.getVisibility()!=View.VISIBLE){
    		requestingView.setVisibility(View.VISIBLE);
    	}
    	requestingTips.setText(textid);
    }
    private void hideWaitMsg() {
    	// A call while the overlay is already hidden does nothing, so the several hide paths can
    	// overlap without effect.
    	if(requestingView.getVisibility()==View.VISIBLE){
    		requestingView.setVisibility(View.GONE);
    		requestingTips.setText(null);
    	}
    }
    /**
     * Formats the given string resource with param as its single argument.
     */
    public String getString2FormatFromId(int string_res_id,String param){
    	return getResources().getString(string_res_id, param);
    }
    /**
     * Each name is followed by a space, e.g. types "A" and "B" give "A B ", with the trailing
     * space kept; a null or empty list gives "".
     */
    public String getMainBusinessTypeScript(ArrayList<BusinessTypeModel> mainBusinessTypes){
    	String script="";
    	if(mainBusinessTypes!=null && !mainBusinessTypes.isEmpty()){
    		for(BusinessTypeModel item : mainBusinessTypes){
    			script = script +item.name +" ";
    		}
    	}
    	return script;
    }
    private void sendGetLogoutService(){
    	// The overlay is shown before the account check, so both branches below must hide it.
    	showWaitMsg(R.string.is_logout_tip);
		final UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
		if(userAcountInfo!=null){
			try{
		        // Deletes every stored UserAcountInfo row, then clears both cached values in
		        // BusinessController. A DbException skips the remaining clears, but the delayed
		        // finish still runs.
		        DbUtils db = DbUtils.create(this);
		        db.configAllowTransaction(true);
		        db.deleteAll(UserAcountInfo.class);
		        BusinessController.setUserAcountInfo(null);
		        BusinessController.setmUserDetailedPageBean(null);
		    }catch (DbException e) {
		    	e.printStackTrace();
		    }
			// mHandler runs the finish on the main thread 2*1000 ms later, with the overlay
			// visible until then.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideWaitMsg();
					finish();
				}
			}, 2*1000);
		}else{
			// With no account there is nothing to clear, so the screen closes at once.
			hideWaitMsg();
			finish();
		}
    }
	@Override
	public void onClick(View view) {
		// Rapid repeat taps are dropped before any dispatch.
		if(CheckDoubleClick.isFastDoubleClick()){
			return;
		}
		// Only the name, phone, intro and address cases break out to the shared editor launch at
		// the end; every other case returns on its own.
		String modify_item_type = "";
		switch(view.getId()){
			case R.id.top_bar_left_btn:
				finish();
				return;
			case R.id.commpany_name_view:
				modify_item_type = "COMMPANY_INFO_ITEM_NAME";
				break;
			case R.id.commpany_phone_view:
				modify_item_type = "COMMPANY_INFO_ITEM_PHONE";
				break;
			case R.id.commpany_intro_view:
				modify_item_type = "COMMPANY_INFO_ITEM_INTRO";
				break;
			case R.id.commpany_location_navigation_view:
				modify_item_type = "COMMPANY_INFO_ITEM_ADDRESS";
				break;
			case R.id.commpany_product_list_view:
				//查看公司产品列表
				final UserAcountInfo userAcountInfo1 = BusinessController.getUserAcountInfo();
				// The product list is keyed by the account uid, so a null account stops here with
				// a toast.
				if(userAcountInfo1 == null){
					Toast.makeText(this, "查看评论失败，请登录", Toast.LENGTH_LONG).show();
					return;
				}
				Intent go_to_plist_intent = new Intent();
				go_to_plist_intent.putExtra("COMPANY_UID", userAcountInfo1.uid);
				// IS_CAN_MODIFY is passed as true when listing the account's own products.
				go_to_plist_intent.putExtra("IS_CAN_MODIFY", true);
				go_to_plist_intent.setClass(this, CommpanyProductList.class);
				startActivity(go_to_plist_intent);
				return;
			case R.id.commpany_partner_view:
				//合作伙伴
				Intent getpartnerIntent = new Intent(this, CommpanyPartnerActivity.class);
				// The tag is the JSON from getPartnerJsonString, or null if the fetch has not
				// filled it yet.
				String partners = (String)view.getTag();
				getpartnerIntent.putExtra("partners", partners);
				startActivityForResult(getpartnerIntent,REQUEST_MODIFY_COMPANY_INFO_CODE);
				return;
			case R.id.commpany_level_view:
				//资质信息
				Intent getlevelIntent = new Intent(this, CommpanyCertificateActivity.class);
				String level = (String)view.getTag();
				getlevelIntent.putExtra("level", level);
				// The certificate screen gets the level JSON with isRecomment set to false.
				getlevelIntent.putExtra("isRecomment", false);
				startActivityForResult(getlevelIntent,REQUEST_MODIFY_COMPANY_INFO_CODE);
				return;
			case R.id.commpany_buz_intro_view:
				//修改经营范围
				String buz = (String)view.getTag();
				startModifyMainBuzActivity(buz);
				return;
			// This row is retitled and given a new icon in initView, and it opens GetPwdActivity
			// rather than an info editor.
			case R.id.commpany_comments_view:
				Intent getPwdIntent = new Intent(this, GetPwdActivity.class);
				getPwdIntent.putExtra("action_title", "修改密码");
				startActivity(getPwdIntent);
				return;
			// The click is consumed with no action.
			case R.id.commpany_modify_psd_view:
				return;
			case R.id.logout_btn:
				sendGetLogoutService();
				return;
		}
		// The row's current value from its tag goes to the editor as the hint. The editor's reply
		// arrives in onActivityResult keyed by USER_INFO_ITEM_TYPE.
		String modify_string = (String)view.getTag();
		Intent go_to_modify_intent = new Intent();
		go_to_modify_intent.putExtra("PRODUCT_INFO_ITEM_TYPE", modify_item_type);
		go_to_modify_intent.putExtra("USER_INFO_ITEM_MODIFY_HINT", modify_string);
		go_to_modify_intent.setClass(this, CompanyInfoModifyActivity.class);
		startActivityForResult(go_to_modify_intent,REQUEST_MODIFY_COMPANY_INFO_CODE);
	}
	private void startModifyMainBuzActivity(String buzs){
		Intent go_to_modify_intent = new Intent();
		// The business JSON is sent under COMMPANY_INFO_ITEM_BUZ, the same string onActivityResult
		// matches as the item type for the business row.
		go_to_modify_intent.putExtra("COMMPANY_INFO_ITEM_BUZ", buzs);
		go_to_modify_intent.setClass(this, CommpanyMainBusinessActivity.class);
		startActivityForResult(go_to_modify_intent,REQUEST_MODIFY_COMPANY_INFO_CODE);
	}
	/**
	 * Together with the two helpers below, turns a model list into the JSON string kept in a row's
	 * tag and passed to that row's editor.
	 */
	private String getMainBuzJsonString(ArrayList<BusinessTypeModel> mainBusinessTypes){
		Gson gson = new Gson();
		String jsonstr = gson.toJson(mainBusinessTypes);
		return jsonstr;
	}
	private String getPartnerJsonString(ArrayList<PartnerModel> partnerModels){
		Gson gson = new Gson();
		String jsonstr = gson.toJson(partnerModels);
		return jsonstr;
	}
	private String getLevelJsonString(ArrayList<String> pics){
		Gson gson = new Gson();
		String jsonstr = gson.toJson(pics);
		return jsonstr;
	}
}
