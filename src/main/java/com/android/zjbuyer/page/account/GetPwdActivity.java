/*
 * Runs the password reset by phone. The user requests an SMS code, enters it with a new password
 * twice, and the form is checked locally before a POST resets the password. requestCaptcha starts
 * a background countdown thread that posts to mHandler once a second, and mHandler relabels and
 * locks the code button on the UI thread. The isStop flag, shared between them, ends the countdown
 * early. A successful reset opens a dialog whose confirm button returns the phone and new password
 * to the caller as RESULT_OK. The requestingView overlay covers the reset request and can also be
 * dismissed with Back.
 */
package com.android.zjbuyer.page.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;

public class GetPwdActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "GetPwdActivity";

	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;

	private TextView getpwd_tab_phone = null;
	private TextView getpwd_tab_email = null;

	private View getpwd_phone_view = null;
	private EditText getpwd_phone_number = null;
	private EditText getpwd_phone_code = null;
	private View getpwd_phone_code_btn = null;
	private EditText reset_pwd1 = null;
	private EditText reset_pwd2 = null;

	private View getpwd_email_view = null;
	private EditText getpwd_email_address = null;

	private TextView getpwdBtn = null;

	private View requestingView = null;
	private TextView requestingTips = null;

	/**
	 * Set by stopCodeTip and read by the countdown thread on each tick. When true, the next tick
	 * restores the button and ends the thread.
	 */
	private boolean isStop = false;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. For what 0, obj
	 * is the button label. arg1 is -1 to lock the button while counting and 1 to unlock it; any
	 * other arg1 changes only the text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				((TextView) getpwd_phone_code_btn).setText((String) msg.obj);
				if (msg.arg1 == -1) {
					getpwd_phone_code_btn.setClickable(false);
				}else if(msg.arg1 == 1){
					getpwd_phone_code_btn.setClickable(true);
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_getpwd);
		initView();
		showView();
		// hideWaitMsg acts only when the overlay is VISIBLE, so this has no effect if the layout
		// starts it hidden.
		hideWaitMsg();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the countdown thread would keep posting to mHandler for up to a minute
		// after the screen is gone. With it, the thread exits on its next tick.
		stopCodeTip();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back only hides the wait overlay. A request in flight still completes, and
			// its callback calls hideWaitMsg again. A second Back finishes the screen.
			if (requestingView.getVisibility() == View.VISIBLE) {
				requestingView.setVisibility(View.INVISIBLE);
				requestingTips.setText(null);
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Fast repeat taps are dropped before dispatch, so one tap on getpwdBtn starts at most one
		// validate.
		if (!CheckDoubleClick.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.top_bar_left_btn:
				GetPwdActivity.this.finish();
				break;
			case R.id.getpwdBtn:
				validate();
				break;
			case R.id.getpwd_phone_code_btn:
				requestCaptcha();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If a child started with LoginActivity.REQUEST_GETPWD_PHONE_CODE returns OK, its data is
		// passed straight up to this screen's caller and this screen finishes.
		if (requestCode == LoginActivity.REQUEST_GETPWD_PHONE_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			GetPwdActivity.this.finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initView() {
		top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		// A caller may pass "action_title" to show this screen under another heading. A missing or
		// empty extra falls back to R.string.getpwd.
		if (getIntent() != null
				&& !TextUtils.isEmpty(getIntent().getStringExtra(
						"action_title"))) {
			String title = getIntent().getStringExtra(
					"action_title");
			top_bar_tv.setText(title);
		} else {
			top_bar_tv.setText(R.string.getpwd);
		}

		getpwd_phone_view = findViewById(R.id.getpwd_phone_view);
		getpwd_phone_number = (EditText) findViewById(R.id.getpwd_phone_number);
		getpwd_phone_code = (EditText) findViewById(R.id.getpwd_phone_code);
		getpwd_phone_code_btn = findViewById(R.id.getpwd_phone_code_btn);
		getpwd_phone_code_btn.setOnClickListener(this);
		reset_pwd1 = (EditText) findViewById(R.id.reset_pwd1);
		reset_pwd2 = (EditText) findViewById(R.id.reset_pwd3);

		getpwdBtn = (TextView) findViewById(R.id.getpwdBtn);
		getpwdBtn.setOnClickListener(this);

		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView) requestingView
				.findViewById(R.id.requstingWaitTips);
	}

	private void showView() {
		// The screen opens on the phone form.
		changeTab(true);
	}

	/**
	 * Each branch runs only when its target form isn't already VISIBLE, so repeated calls neither
	 * recolor nor clear anything. Leaving the phone form clears the number and code and stops the
	 * countdown.
	 */
	private void changeTab(boolean isPhone) {
		if (isPhone) {
			if (getpwd_phone_view.getVisibility() != View.VISIBLE) {
				getpwd_tab_phone.setTextColor(getResources().getColor(
						R.color.color_000000));
				getpwd_phone_view.setVisibility(View.VISIBLE);
				getpwd_tab_email.setTextColor(getResources().getColor(
						R.color.color_b2b2b2));
				getpwd_email_view.setVisibility(View.GONE);
				getpwd_email_address.setText("");
			}
		} else {
			if (getpwd_email_view.getVisibility() != View.VISIBLE) {
				getpwd_tab_phone.setTextColor(getResources().getColor(
						R.color.color_b2b2b2));
				getpwd_phone_view.setVisibility(View.GONE);
				getpwd_phone_number.setText("");
				getpwd_phone_code.setText("");
				stopCodeTip();
				getpwd_tab_email.setTextColor(getResources().getColor(
						R.color.color_000000));
				getpwd_email_view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its message and stops. The order
	 * is: phone empty, phone format, code empty, code not exactly 6 digits, password empty, length
	 * outside 6 to 20, characters other than digits or letters, confirmation empty, mismatch. Only
	 * when all pass is the keyboard hidden and the reset sent. Nothing happens unless the phone
	 * form is VISIBLE.
	 */
	private void validate() {
		if (getpwd_phone_view.getVisibility() == View.VISIBLE) {
			String mobile = getpwd_phone_number.getEditableText().toString();
			if (mobile == null || mobile.trim().length() == 0) {
				WindowWrapper.getInstance().showText(GetPwdActivity.this,
						R.string.username_null, Toast.LENGTH_LONG);
			} else {
				if (!ValidateUtil.isPhoneNumber(mobile)) {
					WindowWrapper.getInstance().showText(GetPwdActivity.this,
							R.string.username_error, Toast.LENGTH_LONG);
				} else {
					String code = getpwd_phone_code.getEditableText()
							.toString();
					if (code == null || code.trim().length() == 0) {
						WindowWrapper.getInstance().showText(
								GetPwdActivity.this, R.string.code_null,
								Toast.LENGTH_LONG);
					} else {
						// For example, "12345" is all digits but has length 5, so it gets
						// code_error.
						if (!ValidateUtil.isNumber(code) || code.length() != 6) {
							WindowWrapper.getInstance().showText(
									GetPwdActivity.this, R.string.code_error,
									Toast.LENGTH_LONG);
						} else {
							String pwd = reset_pwd1.getEditableText().toString();
							String pwd2 = reset_pwd2.getEditableText()
									.toString();
							if (pwd == null || pwd.trim().length() == 0) {
								WindowWrapper.getInstance().showText(
										GetPwdActivity.this,
										R.string.comfirmpwd_hint,
										Toast.LENGTH_LONG);
							} else {
								// Length is measured on the untrimmed text. "abc12" (5 characters)
								// and any 21-character password both get reg_password_hint.
								if (pwd.length() < 6 || pwd.length() > 20) {
									WindowWrapper.getInstance().showText(
											GetPwdActivity.this,
											R.string.reg_password_hint,
											Toast.LENGTH_LONG);
								} else {
									if (!ValidateUtil.isNumberOrLetter(pwd)) {
										WindowWrapper
												.getInstance()
												.showText(
														GetPwdActivity.this,
														R.string.reg_password_hint,
														Toast.LENGTH_LONG);
									} else {
										if (pwd2 == null
												|| pwd2.trim().length() == 0) {
											WindowWrapper
													.getInstance()
													.showText(
															GetPwdActivity.this,
															R.string.comfirmpwd2_hint,
															Toast.LENGTH_LONG);
										} else {
											if (!pwd.equals(pwd2)) {
												WindowWrapper
														.getInstance()
														.showText(
																GetPwdActivity.this,
																R.string.comfirmpwd_error,
																Toast.LENGTH_LONG);
											} else {
												hideSoftInput(reset_pwd2);
												resetPsw(mobile, code, pwd);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void showWaitMsg(int textid) {
		// Repeated calls only replace the tip text, so a later request reuses the overlay that is
		// already open.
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

	private void resetPsw(String phone, String captcha, String password) {
		// Network is checked here and again in sendResetPwdService. If either check fails, the
		// user sees no_network and nothing is sent.
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(GetPwdActivity.this,
					R.string.no_network, Toast.LENGTH_LONG);
		} else {
			sendResetPwdService(password, phone, captcha);
		}
	}

	private void requestCaptcha() {
		// These are the same phone checks as at the start of validate, so a code can be requested
		// before the rest of the form is filled.
		String mobile = getpwd_phone_number.getEditableText().toString();
		if (mobile == null || mobile.trim().length() == 0) {
			WindowWrapper.getInstance().showText(GetPwdActivity.this,
					R.string.username_null, Toast.LENGTH_LONG);
		} else {
			if (!ValidateUtil.isPhoneNumber(mobile)) {
				WindowWrapper.getInstance().showText(GetPwdActivity.this,
						R.string.username_error, Toast.LENGTH_LONG);
			} else {
				if (!DeviceUtil.isNetworkAvailable(GetPwdActivity.this)) {
					WindowWrapper.getInstance().showText(GetPwdActivity.this,
							R.string.no_network, Toast.LENGTH_LONG);
				} else {
					// The countdown starts before the request is sent and runs its full length
					// whatever the server answers. This keeps the button locked against repeat
					// requests.
					startCodeTip();
					sendMsgCodeService(mobile);
				}
			}
		}
	}

	private void startCodeTip() {
		isStop = false;
		new Thread(new Runnable() {
			// Counts the seconds left. Starting from 60, the thread posts 60 locking messages
			// ("60" through "1" followed by codeTip2). At 0 it posts the unlock message with
			// codeTip1 and sets time to -1 to leave the loop, about 61 seconds in all.
			private int time = 60;

			@Override
			public void run() {
				try {
					while (time >= 0) {
						Message msg = new Message();
						msg.what = 0;
						// Once isStop is seen, the current tick posts the unlock message instead,
						// so stopCodeTip takes effect within about one second.
						if (time > 0 && !isStop) {
							msg.arg1 = -1;
							msg.obj = time + getString(R.string.codeTip2);
							time--;
						} else {
							msg.arg1 = 1;
							msg.obj = getString(R.string.codeTip1);
							time = -1;
						}
						GetPwdActivity.this.mHandler.sendMessage(msg);
						// An InterruptedException here ends the loop in the catch below, which
						// only logs it.
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}
			}
		}).start();
	}

	private void stopCodeTip() {
		isStop = true;
	}

	private void hideSoftInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs the window token of a view in this window. HIDE_NOT_ALWAYS
		// leaves the keyboard up if the user opened it explicitly.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void sendResetPwdService(final String password,final String phone,final String code) {
		if(!DeviceUtil.isNetworkAvailable(GetPwdActivity.this)){
			WindowWrapper.getInstance().showText(GetPwdActivity.this, R.string.no_network, Toast.LENGTH_LONG);
		}else{
			// The overlay is shown before sending, and both the success and failure callbacks hide
			// it.
			showWaitMsg(R.string.getpwding);
			RequestParams params = new RequestParams();
			// type "2" is sent as given. newpwd and confirmpwd get the same value because validate
			// already compared the two fields.
			params.addBodyParameter("type", "2");
			params.addBodyParameter("mobilephone", phone);
			params.addBodyParameter("mobilecode", code);
			params.addBodyParameter("newpwd", password);
			params.addBodyParameter("confirmpwd", password);
			HttpUtils http = new HttpUtils();
			// Sets the xUtils response cache expiry to 10 * 1000 ms, which is 10 seconds.
			http.configCurrentHttpCacheExpiry(10 * 1000);
			http.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8000/api/user/changepwd", params,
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
							// An unparsable body and any status other than "0" both get the same
							// failure toast. Only "0" counts as success.
							if(jsonObject==null){
								Toast.makeText(GetPwdActivity.this, "重置密码失败", Toast.LENGTH_LONG).show();
								return;
							}
							String status = jsonObject.optString("status");
							if(!"0".equals(status)){
								Toast.makeText(GetPwdActivity.this, "重置密码失败", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(GetPwdActivity.this, "重置密码成功", Toast.LENGTH_LONG).show();
								// Confirm returns RESULT_USERNAME (the phone) and RESULT_PASSWORD
								// to the caller and finishes this screen. Cancel only dismisses
								// the dialog and leaves the user here.
								final Dialog alert = new Dialog(GetPwdActivity.this,R.style.MyDialog);
				                final View view = View.inflate(GetPwdActivity.this, R.layout.layout_dialog_text, null);
				                TextView tip = (TextView)view.findViewById(R.id.dialog_content_text);
				                tip.setText(GetPwdActivity.this.getString(R.string.getpwd_succ));
				                TextView sure = (TextView)view.findViewById(R.id.sureBtn);
				                sure.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!CheckDoubleClick.isFastDoubleClick()) {
											Intent data = new Intent();
											data.putExtra("RESULT_USERNAME", phone);
											data.putExtra("RESULT_PASSWORD", password);
											setResult(RESULT_OK, data);
											GetPwdActivity.this.finish();
											alert.dismiss();
										}
									}
								});
				                TextView cancel = (TextView)view.findViewById(R.id.cancelBtn);
				                cancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!CheckDoubleClick.isFastDoubleClick()) {
											alert.dismiss();
										}
									}
								});
								alert.show();
								alert.setContentView(view);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// A transport failure gets the same toast as a rejected reset.
							hideWaitMsg();
							Toast.makeText(GetPwdActivity.this, "重置密码失败", Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	private void sendMsgCodeService(final String phoneNum) {
		if (!DeviceUtil.isNetworkAvailable(GetPwdActivity.this)) {
			WindowWrapper.getInstance().showText(GetPwdActivity.this,
					R.string.no_network, Toast.LENGTH_LONG);
		} else {
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(10 * 1000);
			// The phone number is URI-encoded and appended as the last path segment of the GET.
			http.send(HttpRequest.HttpMethod.GET,
					"http://203.0.113.10:8000/api/util/getSmsCode/mobilephone/"
							+ Uri.encode(phoneNum),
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
							// The same status rule as the reset applies: only "0" means the SMS
							// was sent. The countdown started in requestCaptcha keeps running
							// either way.
							if (jsonObject == null) {
								Toast.makeText(GetPwdActivity.this, "验证码发送失败",
										Toast.LENGTH_LONG).show();
								return;
							}
							String status = jsonObject.optString("status");
							if (!"0".equals(status)) {
								Toast.makeText(GetPwdActivity.this, "验证码发送失败",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(GetPwdActivity.this,
										"验证码发送成功，请注意查收", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String error) {
							// A transport failure shows the same toast as a rejected send, and the
							// button stays locked until the countdown ends.
							LogUtils.d("onFailure:" + error);
							Toast.makeText(GetPwdActivity.this, "验证码发送失败",
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}
	
	private void getMsgCodeServiceForTesting(final String phoneNum) {
		if (!DeviceUtil.isNetworkAvailable(GetPwdActivity.this)) {
			WindowWrapper.getInstance().showText(GetPwdActivity.this,
					R.string.no_network, Toast.LENGTH_LONG);
		} else {
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(10 * 1000);
			http.send(HttpRequest.HttpMethod.GET,
					"http://203.0.113.10:8000/api/util/getSmsMessage/mobilephone/"
							+ Uri.encode(phoneNum),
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
							String msgCode = responseInfo.result;
							if (TextUtils.isEmpty(msgCode)) {
								Toast.makeText(GetPwdActivity.this, "验证码获取失败",
										Toast.LENGTH_LONG).show();
							} else {
								getpwd_phone_code.setText(msgCode);
								Toast.makeText(GetPwdActivity.this, "验证码获取成功",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String error) {
							LogUtils.d("onFailure:" + error);
							Toast.makeText(GetPwdActivity.this, "验证码发送失败",
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}

}
