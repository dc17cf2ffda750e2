/*
 * Signs a user in by phone number and password, then loads that user's detail record before
 * returning RESULT_OK to the caller. A login click, or credentials handed back by the registration
 * or password-recovery screens, feed login(). That POSTs the credentials together with the
 * selected role, saves the returned account to the local database and to BusinessController, and
 * then calls sendGetDetailedService(). That second request picks the company or buyer endpoint
 * from the account type, stores the parsed detail bean and finishes the activity. A shared wait
 * overlay stays visible across both requests and is hidden on every failure path. The back key
 * hides that overlay before it closes the screen.
 */
package com.android.zjbuyer.page.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.bean.UserDetailedPageBean;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

/**
 * 用户登录
 *
 */
public class LoginActivity extends Activity implements OnClickListener {
	
	/**
	 * Request code and extra keys shared with the registration and password screens, which return
	 * credentials under the REQUEST_REGISTER_* keys.
	 */
	public static final int REQUEST_LOGIN_CODE=12;
	public static final String REQUEST_LOGIN_HIDE_OTHER="HIDE_OTHER";
	public static final int REQUEST_REGISTER_CODE=13;
	public static final String REQUEST_REGISTER_USERNAME="RESULT_USERNAME";
	public static final String REQUEST_REGISTER_PASSWORD="RESULT_PASSWORD";
	public static final int REQUEST_GETPWD_CODE=14;
	public static final int REQUEST_GETPWD_PHONE_CODE=15;
	public static final String REQUEST_GETPWD_PHONE_NUMBER="PHONE_NUMBER";
	public static final String REQUEST_GETPWD_PHONE_CAPTCHA="PHONE_CAPTCHA";
	public static final int REQUEST_DCIT_AUTH=16;
	/**
	 * Created in onCreate before any request can start, because the login success callback writes
	 * the account through it.
	 */
	private DbUtils db=null;
	
	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;

	private EditText login_input_username = null;
	private EditText login_input_password = null;
	private TextView login_input_role = null;
	private TextView registerBtn = null;
	private TextView registerCompanyBtn=null;
	private TextView loginBtn = null;
	private TextView forget_password = null;
	//角色
	private String UserRole="2";//1为企业，2为采购
	/**
	 * Wait overlay shown while a request is in flight; showWaitMsg, hideWaitMsg and onKeyDown all
	 * toggle it.
	 */
	private View requestingView=null;
	private TextView requestingTips = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_account_login);
		initDb();
		initView();
		showLoginView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that CheckDoubleClick reports as too fast are dropped, so one tap cannot send two
		// login requests.
		if(!CheckDoubleClick.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.top_bar_left_btn:
				setResult(RESULT_CANCELED);
				this.finish();
				break;
			case R.id.loginBtn:
				// The soft keyboard is hidden before validation, so it is dismissed even when a
				// toast rejects the input.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);         
				imm.hideSoftInputFromWindow(loginBtn.getWindowToken(),0);   
				String userName=login_input_username.getText().toString();
				// Only the username is trimmed; the password is sent exactly as typed, so leading
				// or trailing spaces are part of it.
				userName=userName.trim();
				String userPassword=login_input_password.getText().toString();
				if(TextUtils.isEmpty(userName)){
					Toast.makeText(this, R.string.login_input_username_login, Toast.LENGTH_LONG).show();
				} else if(TextUtils.isEmpty(userPassword)){
					Toast.makeText(this, R.string.please_input_password, Toast.LENGTH_LONG).show();
				} else{
					login(userName, userPassword);
				}
				break;
			case R.id.rigster_tv:
				Intent registerIntent=new Intent(this,RegisterActivity.class);
				// Both registration entries use REQUEST_REGISTER_CODE, so onActivityResult handles
				// a person or company sign-up the same way.
				this.startActivityForResult(registerIntent, REQUEST_REGISTER_CODE);
				break;
			case R.id.rigster_commpany_tv:
				Intent intent=new Intent(LoginActivity.this,RegisterActivityForCompany.class);
				startActivityForResult(intent, REQUEST_REGISTER_CODE);
				break;
			case R.id.forget_password:
				Intent getPwdIntent=new Intent(this,GetPwdActivity.class);
				this.startActivityForResult(getPwdIntent, REQUEST_GETPWD_CODE);
				break;
			}
		}
	}
	/**
	 * Sets UserRole, which becomes the "type" body parameter of the next login POST, and updates
	 * the role label to match.
	 */
	private void showRoleSelectAlert(){
		final Dialog alert = new Dialog(this, R.style.MyDialog);
		View view=View.inflate(this, R.layout.layout_dialog_role_select_view,null);
		TextView dialog_commpany_tv=(TextView) view.findViewById(R.id.dialog_commpany_tv);
		dialog_commpany_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					alert.dismiss();
					UserRole="1";
					login_input_role.setText("企业");
				}
			}
		});
		TextView dialog_buyer_tv=(TextView) view.findViewById(R.id.dialog_buyer_tv);
		dialog_buyer_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					alert.dismiss();
					UserRole="2";
					login_input_role.setText("采购");
				}
			}
		});
		// The content view is set after show(), with the dialog created in the MyDialog style.
		alert.show();
		alert.setContentView(view);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A successful registration returns its username and password as extras, which are used at
		// once for an automatic login.
		if(requestCode==REQUEST_REGISTER_CODE && resultCode==RESULT_OK){
			String userName=data.getStringExtra(REQUEST_REGISTER_USERNAME);
			String userPassword=data.getStringExtra(REQUEST_REGISTER_PASSWORD);
			login(userName, userPassword);
		}else if(requestCode==REQUEST_GETPWD_CODE&& resultCode==RESULT_OK){
			String userName=data.getStringExtra(REQUEST_REGISTER_USERNAME);
			String userPassword=data.getStringExtra(REQUEST_REGISTER_PASSWORD);
			login(userName, userPassword);
		}
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    { 
	    	// While the overlay is up, back only hides it and keeps the activity open. A request
	    	// already sent is not cancelled, so its callback can still finish the screen later.
	    	if(requestingView.getVisibility()==View.VISIBLE)
	    	{
	    		requestingView.setVisibility(View.INVISIBLE);
				requestingTips.setText(null);
	    	}
	    	else
	    	{
	    		setResult(RESULT_CANCELED);
		        finish();
	    	}
	        return true; 
	    } 
	    return super.onKeyDown(keyCode, event); 
	} 
	private void initView() {
		top_bar_left_btn = (ImageView)findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		
		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		top_bar_tv.setText(R.string.sign_in_label);
		
		registerBtn = (TextView) findViewById(R.id.rigster_tv);
		registerBtn.setOnClickListener(this);
		
		registerCompanyBtn= (TextView) findViewById(R.id.rigster_commpany_tv);
		registerCompanyBtn.setOnClickListener(this);
		
		login_input_username = (EditText) findViewById(R.id.login_input_username);
		login_input_password = (EditText) findViewById(R.id.login_input_password);
		loginBtn = (TextView)findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		
		forget_password = (TextView)findViewById(R.id.forget_password);
		forget_password.setOnClickListener(this);
		
		// Looked up here, so initView must run before any wait-overlay or back-key handling.
		requestingView=findViewById(R.id.requstingWaitView);
		requestingTips=(TextView)requestingView.findViewById(R.id.requstingWaitTips);
	}
	private void initDb()
	{
		// Transactions are enabled on the DbUtils instance that saveOrUpdate uses after login.
		db=DbUtils.create(this);
		db.configAllowTransaction(true);
		db.configDebug(true);
	}
	private void showLoginView()
	{
		login_input_username.setText("");
	}
	private void showWaitMsg(int textid)
	{
		// Calling it again while the overlay is visible only swaps the tip text.
		if(requestingView.getVisibility()!=View.VISIBLE)
			requestingView.setVisibility(View.VISIBLE);
		requestingTips.setText(textid);
	}
	private void hideWaitMsg()
	{
		if(requestingView.getVisibility()==View.VISIBLE)
		{
			// Clears the tip text, so the next showWaitMsg call starts from a blank label.
			requestingView.setVisibility(View.GONE);
			requestingTips.setText(null);
		}
	}
	//登录
	private void login(String mobilephone,String userPassword){
			//发送login请求
		if(!DeviceUtil.isNetworkAvailable(this))
		 	WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
		else 
			sendLoginService(mobilephone, userPassword);
	}
	//请求登录
		private void sendLoginService(final String mobilephone,String userPassword){
			//上传数据
			if(!DeviceUtil.isNetworkAvailable(this))
			 	WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
			else 
			{
				// Overlay stays up until a callback of this request, or of the detail request
				// after it, hides it.
				showWaitMsg(R.string.sign_in_doing);
				RequestParams params =new RequestParams();
				// UserRole is "2" unless the role dialog changed it.
				params.addBodyParameter("type", UserRole);
				params.addBodyParameter("mobilephone", mobilephone);
				params.addBodyParameter("password", userPassword);
				
				HttpUtils http = new HttpUtils();
				// Sets this HttpUtils instance's cache expiry to 10000 ms, i.e. 10 seconds.
				http.configCurrentHttpCacheExpiry(10000L);
				http.send(HttpRequest.HttpMethod.POST,
		                "http://203.0.113.1:8000/api/user/login",
		                params,
		                new RequestCallBack<String>() 
				  		{
		  						@Override
						          public void onStart() {}
						        @Override
						          public void onLoading(long total, long current, boolean isUploading) {}
						        @Override
						          public void onSuccess(ResponseInfo<String> responseInfo) {
						        	LogUtils.d("response:"+responseInfo.result);
						        	String json=responseInfo.result;
						        	JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
						    		// JsonParserUtil yields null for a body it cannot parse, which
						    		// is treated as a failed login.
						    		if(jsonObject==null){
						    			hideWaitMsg();
						    			Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						    		}else{
						    			String status=jsonObject.optString("status");
						    			// Only status "0" counts as success; a missing status
						    			// reads as "" through optString and also fails.
						    			if(!"0".equals(status)){
						    				hideWaitMsg();
						    				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						    			}else{
							    			try {
							    				String data=jsonObject.optString("data");
							    				if(!TextUtils.isEmpty(data)){
							    					Gson gson = new Gson();
							    					// Gson maps the "data" object onto UserAcountInfo,
							    					// whose type and uid fields drive the detail
							    					// request.
							    					UserAcountInfo Acountinfo=gson.fromJson(data, UserAcountInfo.class);
							    					//保存登陆的信息
								    				db.saveOrUpdate(Acountinfo);
												    BusinessController.setUserAcountInfo(Acountinfo);
												    sendGetDetailedService();
							    				}
							    			} catch (DbException e) {
												e.printStackTrace();
												hideWaitMsg();
												// After a database error the controller's account is
												// cleared, so no half-finished login stays visible
												// to the rest of the app.
												BusinessController.setUserAcountInfo(null);
											}
						    			}
						    		}
						        }            
						        @Override
						          public void onFailure(HttpException error, String msg) {
						        	// Transport errors get the same generic failure toast as a bad
						        	// status.
						        	hideWaitMsg();
						        	 Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						        }
						});
			}
		}
		
		/**
		 * Second step of sign-in, run only after a successful login has stored the account in
		 * BusinessController.
		 */
		private void sendGetDetailedService(){
			//获取用户详情
			if(!DeviceUtil.isNetworkAvailable(this))
			{
				WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
				hideWaitMsg();
			}
			else
			{
				// If no account is stored, no request is sent.
				UserAcountInfo userAcountInfo=BusinessController.getUserAcountInfo();
				if(userAcountInfo!=null)
				{
					String url="";
					// Type "1" selects the company endpoint and anything else the buyer one. For
					// example, type "2" with uid "a b" requests the buyer path ending in "a%20b",
					// because Uri.encode escapes the space.
					if("1".equals(userAcountInfo.type)){
						url="http://203.0.113.1:8000/api/company/getDetail/uid/";
					}else{
						url="http://203.0.113.1:8000/api/buyer/getDetail/uid/";
					}
					HttpUtils http = new HttpUtils();
					http.configCurrentHttpCacheExpiry(10000L);
					http.send(HttpRequest.HttpMethod.GET,
			                url+Uri.encode(userAcountInfo.uid),
			                new RequestCallBack<String>() 
					  		{
			  						@Override
							          public void onStart() {}
							        @Override
							          public void onLoading(long total, long current, boolean isUploading) {}
							        @Override
							          public void onSuccess(ResponseInfo<String> responseInfo) {
							        	LogUtils.d("response:"+responseInfo.result);
							        	String json=responseInfo.result;
							        	JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
							    		if(jsonObject==null){
							    			hideWaitMsg();
							    			Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
							    		}else{
							    			String status=jsonObject.optString("status");
							    			if(!"0".equals(status)){
							    				hideWaitMsg();
							    				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
							    			}else{
								    			try {
								    				String data=jsonObject.optString("data");
								    				if(!TextUtils.isEmpty(data)){
								            			// Overlay is hidden before the activity finishes, so
								            			// it is never left showing over the result.
								            			hideWaitMsg();
								        		        // The whole response body is passed in, not just the
								        		        // "data" string checked above.
								        		        UserDetailedPageBean PageBean=UserDetailedPageBean.getCommpanyDetailedPageBean(json);
								        		        BusinessController.setmUserDetailedPageBean(PageBean);
								        		        
													    WindowWrapper.getInstance().showText(LoginActivity.this, R.string.sign_in_success_tip, Toast.LENGTH_LONG);
													    // The result intent carries no extras; callers read
													    // the account and detail from BusinessController.
													    setResult(RESULT_OK, new Intent());
														finish();
								    				}
								    			} catch (Exception e) {
								    				hideWaitMsg();
								    				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
													e.printStackTrace();
												}
							    			}
							    		}
							        }            
							        @Override
							          public void onFailure(HttpException error, String msg) {
							        	// The failure message is logged before the same generic
							        	// toast is shown.
							        	LogUtils.d("onFailure:"+msg);
							        	hideWaitMsg();
							        	Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
							        }
							});
				}
			}
		}
}
