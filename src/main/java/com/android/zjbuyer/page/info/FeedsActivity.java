/*
 * Collects feedback text and a contact email and posts them to the server together with the
 * signed-in user's uid. initView wires the top bar, opens the keyboard on the feedback field and
 * hides the wait overlay. onClick validates the input and calls sendCommitService only when every
 * check passes. The request runs asynchronously: the overlay is shown before sending and hidden on
 * each failure path, while a status of "0" shows a toast and finishes the activity.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.MyInputMethodManager;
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

public class FeedsActivity extends Activity implements View.OnClickListener{
    private EditText user_feeds_et;
    private EditText user_feeds_email;
    private TextView top_bar_tv;
    private ImageView top_bar_left_btn;
    private ImageView top_bar_right_btn = null;
    
    private View requestingView = null;
    private TextView requestingTips = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_layout);
        initData();
        initView();
    }
    
    private void initData(){
        
    }
    
    private void initView(){
        top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
        top_bar_left_btn.setOnClickListener(this);
        top_bar_left_btn.setVisibility(View.VISIBLE);
        top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
        top_bar_tv.setText(R.string.buyer_info_item_feeds);
        top_bar_tv.setVisibility(View.VISIBLE);
        top_bar_right_btn = (ImageView) findViewById(R.id.top_bar_right_btn);
        top_bar_right_btn.setOnClickListener(this);
        top_bar_right_btn.setImageResource(R.drawable.feed_commit_icon);
        
        user_feeds_et = (EditText) findViewById(R.id.user_feeds_et);
        user_feeds_email = (EditText) findViewById(R.id.user_feeds_email);
        requestingView = findViewById(R.id.requstingWaitView);
        requestingTips = (TextView)requestingView.findViewById(R.id.requstingWaitTips);
        // The keyboard is requested while onCreate is still running, so it opens together with the
        // screen.
        MyInputMethodManager.showSoftInput(this,user_feeds_et);
        hideWaitMsg();
    }
    
    
    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are dropped, so a quick double tap cannot
        // post the feedback twice.
        if(CheckDoubleClick.isFastDoubleClick()){
            return;
        }
        int id = view.getId();
        switch (id) {
        case R.id.top_bar_left_btn:
            finish();
            break;
        case R.id.top_bar_right_btn:
            // The keyboard closes on every commit tap, including taps that then fail validation.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(user_feeds_et.getWindowToken(),0); 
            
            // Only the feedback text is trimmed; the email is checked and sent exactly as typed.
            String feedContents = user_feeds_et.getText().toString();
            feedContents = feedContents.trim();
            String user_email = user_feeds_email.getText().toString();
            // Checks run in order: content, then empty email, then email format; the first that
            // fails shows its toast and stops the submit.
            if(TextUtils.isEmpty(feedContents)){
                Toast.makeText(this,"请输入反馈内容", Toast.LENGTH_LONG).show();
                return;
            }
            if(TextUtils.isEmpty(user_email)){
                Toast.makeText(this,"请输入您的邮箱", Toast.LENGTH_LONG).show();
                return;
            }else if(!ValidateUtil.isEmail(user_email)){
                Toast.makeText(this,"请输入正确的邮箱", Toast.LENGTH_LONG).show();
                return;
            }
            
            sendCommitService(feedContents,user_email);
            break;
        default:
            break;
        }
    }
    
    
    /**
     * 提交反馈
     * @param feeds
     * @param emial
     */
    private void sendCommitService(String feeds,String emial){
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this,R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
        // Here missing account info is reported with a toast and no request is sent.
        if(userAcountInfo == null){
            Toast.makeText(this, "获取用户详情失败", Toast.LENGTH_LONG).show();
            return;
        }
        String uid = userAcountInfo.uid;
        // The overlay appears only after every check has passed, so the early returns above leave
        // it hidden.
        showWaitMsg(R.string.commit_doing);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        // Only the content is percent-encoded by Uri.encode, e.g. a space becomes "%20"; uid and
        // email are sent unencoded.
        params.addBodyParameter("content", Uri.encode(feeds));
        params.addBodyParameter("email", emial);
        final HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(10000);
        http.send(
            HttpRequest.HttpMethod.POST, // 请求方式
            "http://203.0.113.10:8000/api/feedback/add",// URL
            params,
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
                // A null result, i.e. a body that could not be parsed, hides the overlay and is
                // reported as a failed submit.
                if(jsonObject == null){//解析异常
                    hideWaitMsg();
                    Toast.makeText(FeedsActivity.this, "提交反馈失败", Toast.LENGTH_LONG).show();
                    return;
                }
                String status = jsonObject.optString("status");
                // The success path leaves the overlay up, since the activity finishes right away.
                if("0".equals(status)){//成功
                    Toast.makeText(FeedsActivity.this, "提交反馈成功", Toast.LENGTH_LONG).show();
                    FeedsActivity.this.finish();
                    return;
                }else{//失败
                    hideWaitMsg();
                    Toast.makeText(FeedsActivity.this, "提交反馈失败", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
                // Network and HTTP errors end the same way as a rejected reply: the overlay is
                // hidden and a failure toast is shown.
                hideWaitMsg();
                Toast.makeText(FeedsActivity.this, "提交反馈失败", Toast.LENGTH_LONG).show();
            }
        });
    }
    
    
    /**
     * Shows the overlay if needed and always replaces its text with the given string resource.
     */
    private void showWaitMsg(int textid) {
        if (requestingView.getVisibility() != View.VISIBLE) {
            requestingView.setVisibility(View.VISIBLE);
        }
        requestingTips.setText(textid);
    }

    /**
     * Does nothing when the overlay is already hidden, so the call from initView and repeated
     * calls are harmless.
     */
    private void hideWaitMsg() {
        if (requestingView.getVisibility() == View.VISIBLE) {
            requestingView.setVisibility(View.GONE);
            requestingTips.setText(null);
        }
    }
}
