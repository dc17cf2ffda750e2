/*
 * Runs the buyer registration screen: it collects the phone number, SMS code, password and profile
 * fields, checks them locally in a fixed order, then posts them to the registration endpoint.
 * Asking for a code sends an SMS request and starts a 60-second worker thread that posts countdown
 * text through mHandler, so the code button only changes on the UI thread. The shared isStop flag
 * cuts the countdown short on successful submission or on destroy. A success reply opens a dialog
 * that can hand the phone and password back to the caller as the activity result.
 */
package com.android.zjbuyer.page.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.BrowseActivity;
import com.android.zjbuyer.R;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.ValidateUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements OnClickListener {

	private static final String TAG = "RegisterActivity";
	/**
	 * Message what value the countdown thread uses so handleMessage can tell countdown updates
	 * apart from other messages.
	 */
	private static final int TYPE_CODE = 5;

	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;

	private EditText register_phone_number = null;
	private EditText password_et = null;
	private EditText confirmpwd_et = null;
	private EditText nickname_et = null;
	private EditText requriment_et = null;
	private EditText position_et = null;
	private EditText commpany_name_et = null;

	private EditText register_phone_code = null;
	private TextView register_phone_code_btn = null;
	private TextView agreementText = null;
	private TextView registerBtn = null;

	private View requestingView = null;
	private TextView requestingTips = null;

	private String UserRole = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_register);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the stop flag makes the countdown thread send its reset message on its next tick
		// and end, instead of running the full minute.
		stopCodeTip();
	}

	@Override
	public void onClick(View v) {
		// Drops the click when CheckDoubleClick reports a fast repeat, so a double tap cannot fire
		// two SMS or registration requests.
		if (CheckDoubleClick.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.register_phone_code_btn:
			requestCaptcha();
			break;
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.registerBtn:
			beginReister();
			break;
		case R.id.agreementText:
			Intent goto_browse_intent = new Intent();
			// BrowseActivity receives the page to show through the "url" extra.
			goto_browse_intent.putExtra("url", "http://203.0.113.10:8000/api/h5/protocol");
			goto_browse_intent.setClass(this, BrowseActivity.class);
			startActivity(goto_browse_intent);
			break;
		case R.id.companyRegister:
			Intent intent = new Intent(RegisterActivity.this,
					RegisterActivityForCompany.class);
			startActivity(intent);
			// Finishing here replaces this screen with the company form instead of stacking it
			// under it.
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the wait overlay is shown, Back only hides it and keeps the screen open; a
			// second Back then finishes. Back is always consumed with true.
			if (requestingView.getVisibility() == View.VISIBLE) {
				requestingView.setVisibility(View.INVISIBLE);
				requestingTips.setText(null);
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		top_bar_tv.setText("采购注册");

		register_phone_number = (EditText) findViewById(R.id.register_phone_number);
		password_et = (EditText) findViewById(R.id.password_et);
		confirmpwd_et = (EditText) findViewById(R.id.confirmpwd_et);
		nickname_et = (EditText) findViewById(R.id.nickname_et);
		requriment_et = (EditText) findViewById(R.id.requriment_et);
		position_et = (EditText) findViewById(R.id.position_et);
		commpany_name_et = (EditText) findViewById(R.id.commpany_name_et);

		register_phone_code = (EditText) findViewById(R.id.register_phone_code);
		register_phone_code_btn = (TextView) findViewById(R.id.register_phone_code_btn);
		register_phone_code_btn.setOnClickListener(this);
		agreementText = (TextView) findViewById(R.id.agreementText);
		agreementText.setOnClickListener(this);
		registerBtn = (TextView) findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(this);
		findViewById(R.id.companyRegister).setOnClickListener(this);

		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView) requestingView
				.findViewById(R.id.requstingWaitTips);
		// The overlay has to start hidden; hideWaitMsg only acts when it is visible, so calling it
		// is harmless if the layout already hides it.
		hideWaitMsg();
	}

	/**
	 * Written by the UI thread in stopCodeTip and startCodeTip, and read by the countdown thread
	 * on each tick.
	 */
	private boolean isStop = false;

	private void stopCodeTip() {
		isStop = true;
	}

	private void startCodeTip() {
		// Clears any earlier stop so the new countdown runs its full length.
		isStop = false;
		new Thread(new Runnable() {
			// Seconds left. With 60 the thread posts "60", "59" … "1" with arg1 -1 (about one a
			// second), then once time reaches 0 or isStop is set it posts the reset text with arg1
			// 1 and sets time to -1 to leave the loop, which is 61 messages at most.
			private int time = 60;

			@Override
			public void run() {
				try {
					while (time >= 0) {
						Message msg = new Message();
						msg.what = TYPE_CODE;
						if (time > 0 && !isStop) {
							msg.arg1 = -1;
							msg.obj = time + getString(R.string.codeTip2);
							time--;
						} else {
							msg.arg1 = 1;
							msg.obj = getString(R.string.codeTip1);
							time = -1;
						}
						// Views may only be touched on the UI thread, so the worker hands each
						// update to mHandler instead of setting the text itself.
						mHandler.sendMessage(msg);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					LogUtils.d(e.toString());
				}
			}
		}).start();
	}

	/**
	 * Created during field setup, so it is bound to the thread that builds the activity and
	 * handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TYPE_CODE:
				register_phone_code_btn.setText((String) msg.obj);
				// arg1 -1 means counting, so the button is locked against new requests; arg1 1
				// marks the end and unlocks it.
				if (msg.arg1 == -1) {
					register_phone_code_btn.setClickable(false);
				} else if (msg.arg1 == 1) {
					register_phone_code_btn.setClickable(true);
				}
				break;

			default:
				break;
			}
		}
	};

	private void showWaitMsg(int textid) {
		// The tip text is replaced even when the overlay is already visible.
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

	private void beginReister() {
		String mobile = register_phone_number.getEditableText().toString();
		String userName = nickname_et.getEditableText().toString();
		String code = register_phone_code.getEditableText().toString();
		String passWord = password_et.getEditableText().toString();
		String confirmpwd = confirmpwd_et.getEditableText().toString();
		String requriment = requriment_et.getEditableText().toString();
		String position = position_et.getEditableText().toString();
		String commpany = commpany_name_et.getEditableText().toString();

		// Checks run in screen order and stop at the first failure with one toast, so only one
		// problem is reported at a time.
		if (mobile == null || mobile.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, R.string.username_null,
					Toast.LENGTH_LONG);
			return;
		}

		if (!ValidateUtil.isPhoneNumber(mobile)) {
			WindowWrapper.getInstance().showText(this, R.string.username_error,
					Toast.LENGTH_LONG);
			return;
		}

		if (code == null || code.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, R.string.code_null,
					Toast.LENGTH_LONG);
			return;
		}

		// The code must be exactly six characters that ValidateUtil.isNumber accepts.
		if (!ValidateUtil.isNumber(code) || code.length() != 6) {
			WindowWrapper.getInstance().showText(this, R.string.code_error,
					Toast.LENGTH_LONG);
			return;
		}

		if (passWord == null || passWord.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, R.string.reg_no_password,
					Toast.LENGTH_LONG);
			return;
		}
		
		// Length must be 6 to 20 characters: "abc12" (5) and a 21-character password both get the
		// same hint as a password with other characters.
		if (passWord.length() < 6 || passWord.length() > 20) {
			WindowWrapper.getInstance().showText(this,
					R.string.reg_password_hint, Toast.LENGTH_LONG);
			return;
		}
		
		if (!ValidateUtil.isNumberOrLetter(passWord)) {
			WindowWrapper.getInstance().showText(this,
					R.string.reg_password_hint, Toast.LENGTH_LONG);
			return;
		}
		
		
		if (confirmpwd == null || confirmpwd.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, "请再次输入密码?",
					Toast.LENGTH_LONG);
			return;
		}
		// Compared exactly, with no trimming, so a trailing space in one field fails the match.
		if(!confirmpwd.equals(passWord)){
			WindowWrapper.getInstance().showText(this, "再次确认密码有误，请重新输入",
					Toast.LENGTH_LONG);
			return;
		}

		if (userName == null || userName.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, R.string.account_null,
					Toast.LENGTH_LONG);
			return;
		}

		// A nickname that ValidateUtil.isNumber accepts is rejected, so it cannot look like a
		// phone number or code.
		if (ValidateUtil.isNumber(userName)) {
			WindowWrapper.getInstance().showText(this,
					R.string.reg_username_hint_number, Toast.LENGTH_LONG);
			return;
		}

		try {
			// Bounds count UTF-8 bytes, not characters: one ASCII letter is 1 byte and fails, one
			// Chinese character is 3 bytes and passes, and 10 Chinese characters (30 bytes) pass
			// while 11 (33 bytes) fail.
			if (userName.getBytes("utf-8").length < 2
					|| userName.getBytes("utf-8").length > 30) {
				WindowWrapper.getInstance().showText(this,
						R.string.reg_username_hint, Toast.LENGTH_LONG);
				return;
			}
		} catch (UnsupportedEncodingException e) {
			LogUtils.d(e.toString());
		}
		
		if (requriment == null || requriment.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, "请输入您的需求",
					Toast.LENGTH_LONG);
			return;
		}
		
		if (position == null || position.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, "请输入您的职位",
					Toast.LENGTH_LONG);
			return;
		}
		
		if (commpany == null || commpany.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, "请输入您的公司名称",
					Toast.LENGTH_LONG);
			return;
		}

		sendRegisterService();
		// Runs after sendRegisterService returns, whether or not the request was sent, so the code
		// button resets on the next countdown tick either way.
		stopCodeTip();
	}

	private void sendRegisterService() {
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
			return;
		}
		// Shown before the request and hidden in both onSuccess and onFailure, so the overlay
		// never outlives the call.
		showWaitMsg(R.string.register_doing);
		// The fields are read again here; they are final because the success dialog's listener
		// later uses mobile and passWord.
		final String mobile = register_phone_number.getEditableText()
				.toString();
		final String userName = nickname_et.getEditableText().toString();
		final String code = register_phone_code.getEditableText().toString();
		final String passWord = password_et.getEditableText().toString();
		final String requriment = requriment_et.getEditableText().toString();
		final String position = position_et.getEditableText().toString();
		final String commpany = commpany_name_et.getEditableText().toString();

		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "2");
		params.addBodyParameter("mobilephone", mobile);
		params.addBodyParameter("mobilecode", code);
		params.addBodyParameter("password", passWord);
		// confirmpwd gets passWord, since beginReister has already required the two fields to be
		// equal.
		params.addBodyParameter("confirmpwd", passWord);
		params.addBodyParameter("companyname", commpany);
		params.addBodyParameter("name", userName);
		params.addBodyParameter("position", position);
		params.addBodyParameter("requirement", requriment);

		HttpUtils http = new HttpUtils();
		// Sets a 10,000 ms cache expiry on this HttpUtils instance; each request makes its own
		// instance.
		http.configCurrentHttpCacheExpiry(1000 * 10);

		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8000/api/user/register", params,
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
						hideWaitMsg();
						String json = responseInfo.result;
						JSONObject jsonObject = JsonParserUtil
								.getJSONObject(json);
						// A body JsonParserUtil cannot turn into an object is reported with the
						// same failure toast as a non-"0" status.
						if (jsonObject == null) {
							Toast.makeText(RegisterActivity.this, "注册失败",
									Toast.LENGTH_LONG).show();
						} else {
							String status = jsonObject.optString("status");
							// Only status "0" counts as success; any other value, a missing one
							// included, shows the failure toast.
							if ("0".equals(status)) {
								Toast.makeText(RegisterActivity.this, "注册成功",
										Toast.LENGTH_LONG).show();
								final Dialog alert = new Dialog(
										RegisterActivity.this,
										R.style.MyDialog);
								View view = View.inflate(
										RegisterActivity.this,
										R.layout.layout_dialog_text, null);
								TextView tip = (TextView) view
										.findViewById(R.id.dialog_content_text);
								tip.setText(getString(R.string.register_success_tip_login));
								TextView sure = (TextView) view
										.findViewById(R.id.sureBtn);
								sure.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (CheckDoubleClick.isFastDoubleClick()) {
											return;
										}
										// Returns the phone number and password to the activity
										// that started this one for a result, so it can fill its
										// own login fields.
										Intent data = new Intent();
										data.putExtra(
												"RESULT_USERNAME",
												mobile);
										data.putExtra(
												"RESULT_PASSWORD",
												passWord);
										setResult(RESULT_OK, data);
										finish();
										alert.dismiss();
									}
								});
								TextView cancel = (TextView) view
										.findViewById(R.id.cancelBtn);
								cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Cancel only closes the dialog, leaving the filled-in
										// form open.
										alert.dismiss();
									}
								});
								alert.show();
								alert.setContentView(view);
							} else {
								Toast.makeText(RegisterActivity.this, "注册失败",
										Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideWaitMsg();
						Toast.makeText(RegisterActivity.this, "注册失败",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	private void requestCaptcha() {
		String mobile = register_phone_number.getEditableText().toString();
		// Uses the same phone checks as registration, so no SMS request goes out for an empty or
		// malformed number.
		if (mobile == null || mobile.trim().length() == 0) {
			WindowWrapper.getInstance().showText(this, R.string.username_null,
					Toast.LENGTH_LONG);
			return;
		}
		if (!ValidateUtil.isPhoneNumber(mobile)) {
			WindowWrapper.getInstance().showText(this, R.string.username_error,
					Toast.LENGTH_LONG);
			return;
		}
		sendMsgCodeService(mobile);
		// The countdown starts after sendMsgCodeService returns, including when it returned early
		// for lack of network, since that method returns no result.
		startCodeTip();
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phoneNum
	 *            手机号
	 */
	private void sendMsgCodeService(final String phoneNum) {
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
			return;
		}

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);

		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:8000/api/util/getSmsCode/mobilephone/" + Uri.encode(phoneNum),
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
						JSONObject jsonObject = JsonParserUtil
								.getJSONObject(json);
						// Success or failure here only produces a toast; the countdown already
						// started in requestCaptcha keeps running either way.
						if (jsonObject == null) {
							Toast.makeText(RegisterActivity.this, "验证码发送失败?",
									Toast.LENGTH_LONG).show();
						} else {
							String status = jsonObject.optString("status");
							if ("0".equals(status)) {
								Toast.makeText(RegisterActivity.this,
										"验证码发送成功，请注意查收", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(RegisterActivity.this,
										"验证码发送失败", Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:" + msg);
						Toast.makeText(RegisterActivity.this, "验证码发送失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 提供测试用，可以获取真正的短信验证码
	 * 
	 * @param phoneNum
	 *            手机号
	 */
	private void getMsgCodeServiceForTesting(final String phoneNum) {
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network,
					Toast.LENGTH_LONG);
			return;
		}

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);

		// Fetches the SMS message content rather than sending a new SMS.
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:8000/api/util/getSmsMessage/mobilephone/" + Uri.encode(phoneNum),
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
						// The whole response body is treated as the code, with no JSON parsing.
						String msgCode = responseInfo.result;
						if (TextUtils.isEmpty(msgCode)) {
							Toast.makeText(RegisterActivity.this, "验证码获取失败",
									Toast.LENGTH_LONG).show();
						} else {
							// Fills the code field directly, so the user does not have to type the
							// received code.
							register_phone_code.setText(msgCode);
							Toast.makeText(RegisterActivity.this, "验证码获取成功",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:" + msg);
						Toast.makeText(RegisterActivity.this, "验证码发送失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}

}
