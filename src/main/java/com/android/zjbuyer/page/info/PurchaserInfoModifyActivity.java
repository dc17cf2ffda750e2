/*
 * Edits one field of the logged-in buyer's profile and returns the new value to its caller. Intent
 * extras choose the field (USER_INFO_ITEM_TYPE), which sets both the title and the request
 * parameter name, and supply the prefilled text. A text watcher enables the commit button only
 * while the trimmed input is non-empty. Commit posts the text to the edit endpoint, and on status
 * "0" it returns the type and new value with RESULT_OK and finishes. Any failure shows a toast and
 * keeps the screen open.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.android.zjbuyer.utils.WindowWrapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

public class PurchaserInfoModifyActivity extends Activity implements View.OnClickListener {

    private ImageView top_bar_left_btn;
    private TextView top_bar_tv;
    private ImageView top_bar_right_btn;

    private EditText user_info_modify_et;

    /**
     * Starts empty, so an unrecognised item type gives an empty title bar.
     */
    private String top_bar_title = "";
    /**
     * Replaced in initData by the USER_INFO_ITEM_MODIFY_HINT extra and used as the editor's
     * initial text and cursor position.
     */
    private String modify_hint_string = "";
    /**
     * Chooses the title and the POST field name, and is echoed back in the result so the caller
     * knows which row to update.
     */
    private String item_type;
    
    private View requestingView = null;
    private TextView requestingTips = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchaser_info_modify_layout);

        // initData must run first because initView reads top_bar_title and modify_hint_string.
        initData();
        initView();

    }

    private void initData() {
        item_type = getIntent().getStringExtra("USER_INFO_ITEM_TYPE");
        if("USER_INFO_ITEM_NICKNAME".equals(item_type)) {
            top_bar_title = "修改昵称";
            
        } else if("USER_INFO_ITEM_PHONE".equals(item_type)) {

            top_bar_title = "修改电话";
        } else if("USER_INFO_ITEM_REQUIRE".equals(item_type)) {
//            修改需求

            top_bar_title = "修改需求";
        }

        modify_hint_string = getIntent().getStringExtra("USER_INFO_ITEM_MODIFY_HINT");
    }

    private void initView() {
        top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
        top_bar_left_btn.setOnClickListener(this);
        top_bar_left_btn.setVisibility(View.VISIBLE);
        top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
        top_bar_tv.setText(R.string.user_info_title);
        // Immediately overrides the resource title above with the field-specific title.
        top_bar_tv.setText(top_bar_title);

        top_bar_right_btn = (ImageView) findViewById(R.id.top_bar_right_btn);
        top_bar_right_btn.setImageResource(R.drawable.feed_commit_icon);
        top_bar_right_btn.setOnClickListener(this);


        user_info_modify_et = (EditText) findViewById(R.id.user_info_modify_et);
        user_info_modify_et.setText(modify_hint_string);
        // Places the cursor at the end of the prefilled text.
        user_info_modify_et.setSelection(modify_hint_string.length());

        // Attached after the prefill, so the watcher has not run yet and the commit button starts
        // enabled until the first edit.
        user_info_modify_et.addTextChangedListener(user_info_modifyWatcher);

        requestingView = findViewById(R.id.requstingWaitView);
        requestingTips = (TextView) requestingView.findViewById(R.id.requstingWaitTips);
        
        // The overlay starts hidden and appears only once a commit passes its checks.
        hideWaitMsg();
    }

    @Override
    public void onClick(View view) {
        if(CheckDoubleClick.isFastDoubleClick())
            return;
        
        switch (view.getId()) {
            case R.id.top_bar_left_btn:
                finish();
                break;
            case R.id.top_bar_right_btn:
                // The raw, untrimmed text is sent; trimming only affects the button state in the
                // watcher.
                sendEditBuyerInfoService(user_info_modify_et.getText().toString());
                break;
            case R.id.buyer_info_item_about_tv:
            	Intent go_to_about_intent = new Intent();
                go_to_about_intent.setClass(this, AboutActivity.class);
                startActivity(go_to_about_intent);
                break;
            case R.id.buyer_info_bar_view:
            	Intent go_to_detaled_intent = new Intent();
                go_to_detaled_intent.setClass(this, PurchaserInfoDetailedActivity.class);
                startActivity(go_to_detaled_intent);
                break;
            default:
                break;
        }
    }


    private TextWatcher user_info_modifyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only input such as "   " trims to empty, which dims the button to alpha
            // 0.5 and disables it.
            final String user_info_modifyStr = user_info_modify_et.getText().toString().trim();
            if( TextUtils.isEmpty(user_info_modifyStr) ) {
                top_bar_right_btn.setAlpha(0.5f);
                top_bar_right_btn.setEnabled(false);
            }else {
                top_bar_right_btn.setEnabled(true);
                top_bar_right_btn.setAlpha(1.0f);
            }
        }
    };
    private void sendEditBuyerInfoService(final String newInfo)
    {
    	// The keyboard is hidden before any check, so it closes even when the request is refused.
    	MyInputMethodManager.hideSoftInput(this, user_info_modify_et);
        LogUtils.d("newInfo::" + newInfo);
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        
        // Only fully empty text is refused here; whitespace-only text passes this check.
        if(TextUtils.isEmpty(newInfo))
        {
        	WindowWrapper.getInstance().showText(this, "输入的内容不能为空", Toast.LENGTH_LONG);
            return;
        }else{
        	UserAcountInfo userInfo = BusinessController.getUserAcountInfo();
            if(userInfo != null)
            {
            	String uid = userInfo.uid;
            	// An unrecognised item type leaves the body field name as an empty string.
            	String modifyType = "";
            	if("USER_INFO_ITEM_NICKNAME".equals(item_type)) {

                	modifyType = "name";
                } else if("USER_INFO_ITEM_PHONE".equals(item_type)) {
                	modifyType = "mobilephone";
                } else if("USER_INFO_ITEM_REQUIRE".equals(item_type)) {
                	modifyType = "requirement";
                } 
            	
            	// Shown only after the network, empty-text and account checks have passed.
            	showWaitMsg(R.string.update_user_info_doing);
            	
            	RequestParams params = new RequestParams();
                params.addBodyParameter("uid", uid);
                // The value is added as typed, without Uri encoding.
                params.addBodyParameter(modifyType, newInfo);
                HttpUtils http = new HttpUtils();
                // The ten-second cache expiry, 1000 * 10 ms, is set as in the other requests.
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
                                // Hidden before the reply is parsed, so every success-path outcome
                                // closes the overlay.
                                hideWaitMsg();
                                
                                String json = responseInfo.result;
                                JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
                                if (jsonObject != null); else {
                                    Toast.makeText(PurchaserInfoModifyActivity.this, "更新用户信息失败", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                String status = jsonObject.optString("status");
                                // Any status other than "0", including a missing one, which
                                // optString returns as an empty string, counts as failure.
                                if (!"0".equals(status)) {
                                    Toast.makeText(PurchaserInfoModifyActivity.this, "更新用户信息失败", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                
                                // These extras are the ones the calling screen reads in
                                // onActivityResult to update the matching row.
                                Intent intent = new Intent();
                                intent.putExtra("USER_INFO_ITEM_TYPE", item_type);
                                intent.putExtra("last_newInfo", newInfo);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
    
                            @Override
                            public void onFailure(HttpException error, String msg) {
                            	// On a transport failure the screen stays open with the input
                            	// intact, so the user can commit again.
                            	hideWaitMsg();
                            	Toast.makeText(PurchaserInfoModifyActivity.this, "更新用户信息失败", Toast.LENGTH_LONG).show();
                                
                            }
                        });
            }
        }
    }
    
    private void showWaitMsg(int textid)
    {
    	// The tip text is replaced on every call, even when the overlay is already showing.
    	if(requestingView.getVisibility() != View.VISIBLE)
        {
    		requestingView.setVisibility(View.VISIBLE);
        }
    	requestingTips.setText(textid);
    }
    
    private void hideWaitMsg()
    {
    	// Hides only a visible overlay and clears its text, so calling it twice does no harm.
    	if(requestingView.getVisibility() == View.VISIBLE)
        {
    		requestingView.setVisibility(View.GONE);
    		requestingTips.setText(null);
        }
    }
}
