/*
 * Runs company registration: the form takes phone, SMS code, password twice, name and a city from
 * a picker screen, checks them locally, then posts them to the register endpoint. A separate
 * button requests the SMS code and starts a 60-second countdown on a background thread, which
 * relabels that button through mHandler. mCityModel is filled only by onActivityResult and must be
 * set before submitting. isStop is shared between the UI thread and the countdown thread and ends
 * the countdown on submit or destroy. After a successful register, the dialog's confirm button
 * hands phone and password back to the caller through setResult.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.BrowseActivity;
import com.android.zjbuyer.R;
import com.android.zjbuyer.model.CityModel;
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
 * 企业注册
 */
public class RegisterActivityForCompany extends Activity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    /**
     * Message "what" value posted by the countdown thread and the only case mHandler acts on.
     */
    private static final int TYPE_CODE = 5;
    /**
     * Request code for the city picker; onActivityResult matches it before reading the chosen
     * city.
     */
    public static final int CITY_SELECT_ACTIVTIY_REQUEST =11;
    
    //Header
    private ImageView top_bar_left_btn = null;
    private TextView top_bar_tv = null;
    // body
    private EditText register_phone_number = null;
    private EditText name_et = null;
    private EditText password_et = null;
    private EditText confirmpwd_et = null;
    private EditText register_phone_code = null;
    private TextView register_phone_code_btn = null;
    private TextView agreementText = null;
    private TextView registerBtn = null;
    private TextView city_choose_tv =null;
    /**
     * Null until a city is picked. beginReister refuses to submit while it is null, and
     * sendRegisterService reads cityId from it.
     */
    CityModel mCityModel ;
    
    // Common
    private View requestingView = null;
    private TextView requestingTips = null;

    /**
     * Written on the UI thread and read by the countdown thread on each tick. When true, the next
     * tick posts the reset label and the thread exits.
     */
    private boolean isStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_register_for_company);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCodeTip();
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped, so one tap cannot open two screens or send two requests.
        if (!CheckDoubleClick.isFastDoubleClick()) {
            switch (v.getId()) {
            case R.id.top_bar_left_btn:
                finish();
                break;
            case R.id.agreementText:              
                Intent goto_browse_intent = new Intent();
                // BrowseActivity receives the agreement page address under the "url" extra.
                goto_browse_intent.putExtra("url", "http://203.0.113.1:8000/api/h5/protocol");
                goto_browse_intent.setClass(RegisterActivityForCompany.this, BrowseActivity.class);
                startActivity(goto_browse_intent);
                break;
            case R.id.registerBtn:
                beginReister();
                break;
            case R.id.register_phone_code_btn:
                requestCaptcha();
                break;
            case R.id.city_choose_tv:
                Intent go_to_city_list_intent = new Intent();
                go_to_city_list_intent.setClass(RegisterActivityForCompany.this, CitySelectActivityForRegister.class);
                // The chosen city comes back in onActivityResult under
                // CITY_SELECT_ACTIVTIY_REQUEST.
                startActivityForResult(go_to_city_list_intent,CITY_SELECT_ACTIVTIY_REQUEST);
                break;                
            default:
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // While the wait overlay is showing, the first Back press only hides it and a second press
        // finishes. Returning true in both cases keeps the system's own Back handling from
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键.
            if (requestingView.getVisibility() == View.VISIBLE) {
                // This uses INVISIBLE while hideWaitMsg uses GONE. Both later checks only test for
                // VISIBLE, so either state counts as hidden.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker or a missing intent leaves the previously chosen city in place.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                case CITY_SELECT_ACTIVTIY_REQUEST:
                    // Expects a Serializable CityModel under "city_model". A null value leaves
                    // both mCityModel and the label unchanged.
                    CityModel cityModel = (CityModel)intent.getSerializableExtra("city_model");
                    if(cityModel!=null){
                        mCityModel= cityModel;
                        city_choose_tv.setText(cityModel.cityName);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    // --------------------------------------------------
    // #region Binding

    private void initView() {
        // Header
        top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
        // Every clickable view registers this activity as its listener, so onClick dispatches them
        // all by view id. All lookups here need setContentView to have run first.
        top_bar_left_btn.setOnClickListener(this);
        top_bar_left_btn.setVisibility(View.VISIBLE);

        top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
        top_bar_tv.setText("企业注册");

        
        register_phone_number = (EditText) findViewById(R.id.register_phone_number);
        password_et = (EditText) findViewById(R.id.password_et);
        confirmpwd_et=(EditText) findViewById(R.id.confirmpwd_et);
        name_et = (EditText) findViewById(R.id.name_et);        
        register_phone_code = (EditText) findViewById(R.id.register_phone_code);
        register_phone_code_btn = (TextView) findViewById(R.id.register_phone_code_btn);
        register_phone_code_btn.setOnClickListener(this);
        city_choose_tv=(TextView)findViewById(R.id.city_choose_tv);
        city_choose_tv.setOnClickListener(this);
        agreementText = (TextView) findViewById(R.id.agreementText);
        agreementText.setOnClickListener(this);
        registerBtn = (TextView) findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);

        // Common
        requestingView = findViewById(R.id.requstingWaitView);
        // The tip text view is looked up inside the overlay, not in the whole layout.
        requestingTips = (TextView) requestingView.findViewById(R.id.requstingWaitTips);
        // Starts with the overlay hidden if the layout shows it. If it is already hidden this call
        // does nothing.
        hideWaitMsg();
    }

    // ##############################################################################
    // #region Common

    private Handler mHandler = new Handler() {
        // Created during field initialisation on the UI thread, so messages are handled there. The
        // countdown thread posts here instead of touching the button itself. arg1 -1 disables the
        // button, 1 re-enables it, and any other value only changes the text.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TYPE_CODE:
                register_phone_code_btn.setText((String) msg.obj);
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

    private void stopCodeTip() {
        // The countdown thread sees this within about one second, on its next tick.
        isStop = true;
    }

    private void startCodeTip() {
        // Cleared before the new thread starts; otherwise a stop from an earlier countdown would
        // end this one on its first tick.
        isStop = false;
        new Thread(new Runnable() {
            // Per-thread counter. From 60 it posts "60"+codeTip2 with the button disabled, then 59
            // and so on down to 1. At time 0 it takes the else branch, posts codeTip1 with arg1 1
            // and leaves the loop, so 61 messages about a second apart.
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
                            // Forces the loop to end right after this message, so the reset label
                            // is posted exactly once, whether the count ran out or isStop was set.
                            time = -1;
                        }
                        mHandler.sendMessage(msg);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    LogUtils.d(e.toString());
                }
            }
        }).start();
    }

    private void showWaitMsg(int textid) {
        // Can be called again while the overlay is already showing, just to change its text.
        if (requestingView.getVisibility() != View.VISIBLE) {
            requestingView.setVisibility(View.VISIBLE);
        }
        requestingTips.setText(textid);       
    }

    private void hideWaitMsg() {
        // Does nothing when the overlay is already hidden. Otherwise it collapses the overlay and
        // clears the tip.
        if (requestingView.getVisibility() == View.VISIBLE) {
            requestingView.setVisibility(View.GONE);
            requestingTips.setText(null);
        }
    }

    // #endregion
    // --------------------------------------------------

    // --------------------------------------------------
    // #region Operations

    private void beginReister() {
        // Checks run in a fixed order: phone, code, password, confirmation, name, city. The first
        // failure shows its message and returns without sending anything.
        String mobile = register_phone_number.getEditableText().toString();
        String userName = name_et.getEditableText().toString();
        String passWord = password_et.getEditableText().toString();
        String confirmpwd = confirmpwd_et.getEditableText().toString();
        String code = register_phone_code.getEditableText().toString();
        if (mobile == null || mobile.trim().length() == 0) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.username_null, Toast.LENGTH_LONG);
            return;
        }
        if (!ValidateUtil.isPhoneNumber(mobile)) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.username_error, Toast.LENGTH_LONG);
            return;
        }
        if (code == null || code.trim().length() == 0) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this, 
                    R.string.code_null, Toast.LENGTH_LONG);
            return;
        }
        // The code must be exactly six digits: "12345" fails on length and "12a456" fails
        // isNumber.
        if (!ValidateUtil.isNumber(code) || code.length() != 6) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.code_error, Toast.LENGTH_LONG);
            return;
        }
        if (passWord == null || passWord.trim().length() == 0) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.reg_no_password, Toast.LENGTH_LONG);
            return;
        }
        // Counts characters without trimming; 6 to 20 inclusive are accepted.
        if (passWord.length() < 6 || passWord.length() > 20) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.reg_password_hint, Toast.LENGTH_LONG);
            return;
        }
        if (!ValidateUtil.isNumberOrLetter(passWord)) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.reg_password_hint, Toast.LENGTH_LONG);
            return;
        }
        
        if (confirmpwd == null || confirmpwd.trim().length() == 0) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    "请再次输入密码?", Toast.LENGTH_LONG);
            return;
        }
        
        // Exact, case-sensitive comparison with no trimming, so a trailing space makes the two
        // differ.
        if (!confirmpwd.equals(passWord)) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    "再次确认密码有误，请重新输入", Toast.LENGTH_LONG);
            return;
        }
        
        if (userName == null || userName.trim().length() == 0) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.account_null, Toast.LENGTH_LONG);
            return;
        }
        
        // Rejects a name made only of digits.
        if (ValidateUtil.isNumber(userName)) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.reg_username_hint_number, Toast.LENGTH_LONG);
            return;
        }
        try {
            // Limits the UTF-8 byte length to 2..30. A single ASCII letter (1 byte) is rejected.
            // Ten CJK characters at 3 bytes each (30) pass, and eleven (33) fail. Java platforms
            // must support UTF-8, so the catch is not expected to run; if it did, this check would
            // be skipped.
            if (userName.getBytes("utf-8").length < 2 || userName.getBytes("utf-8").length > 30) {
                WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                        R.string.reg_username_hint, Toast.LENGTH_LONG);
                return;
            }
        } catch (UnsupportedEncodingException e1) {
            LogUtils.d(e1.toString());
        }
        
        
        if (mCityModel == null) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    "请输入您所在公司的城市", Toast.LENGTH_LONG);
            return;
        }
        
        // The countdown is stopped as soon as the request is sent, even when sendRegisterService
        // returns early for lack of network. The code button then resets on its next tick.
        sendRegisterService(userName, passWord, mobile, code);
        stopCodeTip();
    }

    /**
     * phone and password are final because the success dialog's click handler passes them back to
     * the caller.
     */
    private void sendRegisterService(String username, final String password, final String phone, String code) {
        if (!DeviceUtil.isNetworkAvailable(RegisterActivityForCompany.this)) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        // Shown before sending. Both onSuccess and onFailure hide it again.
        showWaitMsg(R.string.register_doing);
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "1");
        params.addBodyParameter("mobilephone", phone);
        params.addBodyParameter("mobilecode",code);
        params.addBodyParameter("name", username);
        params.addBodyParameter("password",password);
        // confirmpwd is sent as the password itself, since beginReister has already checked that
        // the two match.
        params.addBodyParameter("confirmpwd",password);
        // mCityModel cannot be null here, because beginReister returns early when no city is
        // chosen.
        params.addBodyParameter("cityid",String.valueOf(mCityModel.cityId));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8000/api/user/register", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                LogUtils.d("response:" + responseInfo.result);
                hideWaitMsg();
                String json = responseInfo.result;
                // A null result means the body could not be read as a JSON object, and it is
                // treated as a failed registration.
                JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
                if (jsonObject == null) {
                    Toast.makeText(RegisterActivityForCompany.this, "注册失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // optString returns "" when "status" is absent, so a missing status counts as
                // failure like any value other than "0".
                String status = jsonObject.optString("status");
                if (!"0".equals(status)) {
                    Toast.makeText(RegisterActivityForCompany.this, "注册失败", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(RegisterActivityForCompany.this, "注册成功", Toast.LENGTH_LONG).show();

                // A confirm/cancel dialog. Cancel only closes it and leaves the user on the
                // filled-in form.
                final Dialog alert = new Dialog(RegisterActivityForCompany.this, R.style.MyDialog);
                View view = View.inflate(RegisterActivityForCompany.this, R.layout.layout_dialog_text, null);

                TextView tip = (TextView) view.findViewById(R.id.dialog_content_text);
                tip.setText(getString(R.string.register_success_tip_login));

                TextView sure = (TextView) view.findViewById(R.id.sureBtn);
                sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!CheckDoubleClick.isFastDoubleClick()) {
                            Intent data = new Intent();
                            // The phone number is returned as the username, together with the
                            // password, so the caller can fill in its login form.
                            data.putExtra("RESULT_USERNAME", phone);
                            data.putExtra("RESULT_PASSWORD", password);
                            // The result must be set before finish for the caller to receive it.
                            setResult(Activity.RESULT_OK, data);
                            finish();
                            alert.dismiss();
                        }

                    }
                });

                TextView cancel = (TextView) view.findViewById(R.id.cancelBtn);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                alert.show();
                alert.setContentView(view);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport errors show the same failure toast as a rejected registration.
                hideWaitMsg();
                Toast.makeText(RegisterActivityForCompany.this, "注册失败", Toast.LENGTH_LONG).show();
            }

        });
    }

    // #endregion
    // --------------------------------------------------

    // --------------------------------------------------
    // #region Code

    private void requestCaptcha() {
        // Checks the phone the same way beginReister does. The countdown then starts right away,
        // without waiting for the response, and even if sendMsgCodeService returned early for lack
        // of network.
        String mobile = register_phone_number.getEditableText().toString();
        if (mobile == null || mobile.trim().length() == 0) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.username_null, Toast.LENGTH_LONG);
            return;
        }
        if (!ValidateUtil.isPhoneNumber(mobile)) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.username_error, Toast.LENGTH_LONG);
            return;
        }
        sendMsgCodeService(mobile);        
        startCodeTip();
    }

    private void sendMsgCodeService(final String phoneNum) {
        if (!DeviceUtil.isNetworkAvailable(RegisterActivityForCompany.this)) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.no_network, Toast.LENGTH_LONG);
            return;
        }

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(10000);
        // The phone number is appended as a path segment after Uri.encode.
        http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:8000/api/util/getSmsCode/mobilephone/" + Uri.encode(phoneNum),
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
                        // A body that is not a JSON object counts as a failed send.
                        if (jsonObject == null) {
                            Toast.makeText(RegisterActivityForCompany.this, "验证码获取失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String status = jsonObject.optString("status");
                        // As with registration, only a status of "0" means the code was sent.
                        if (!"0".equals(status)) {
                            Toast.makeText(RegisterActivityForCompany.this, "验证码获取失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(RegisterActivityForCompany.this, "验证码发送成功，请注意查收", Toast.LENGTH_LONG)
                        .show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("onFailure:" + msg);
                        Toast.makeText(RegisterActivityForCompany.this, "验证码获取失败", Toast.LENGTH_LONG).show();
                    }

                });
    }

    /**
     * Unlike sendMsgCodeService, this reads the code from the response body and fills it into the
     * code field.
     */
    private void getMsgCodeServiceForTesting(String phoneNum) {
        if (!DeviceUtil.isNetworkAvailable(RegisterActivityForCompany.this)) {
            WindowWrapper.getInstance().showText(RegisterActivityForCompany.this,
                    R.string.no_network, Toast.LENGTH_LONG);
            return;
        }

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:8000/api/util/getSmsMessage/mobilephone/" + Uri.encode(phoneNum),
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

                        String msgCode = responseInfo.result;
                        // A null or empty body counts as failure. Any other body is placed into
                        // the field as it is, without JSON parsing or length checks.
                        if(TextUtils.isEmpty(msgCode)){
                            Toast.makeText(RegisterActivityForCompany.this, "验证码获取失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        register_phone_code.setText(msgCode);
                        
                        Toast.makeText(RegisterActivityForCompany.this, "验证码获取成功", Toast.LENGTH_LONG)
                        .show();
                        
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("onFailure:" + msg);
                        Toast.makeText(RegisterActivityForCompany.this, "验证码获取失败", Toast.LENGTH_LONG).show();
                    }

                });
    }
    // #endregion
    // --------------------------------------------------

}
