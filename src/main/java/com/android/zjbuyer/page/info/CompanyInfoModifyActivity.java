/*
 * Lets the user edit one company field, chosen by the PRODUCT_INFO_ITEM_TYPE extra, and posts the
 * new value to the server. initData turns the intent extras into a title and a starting text, and
 * initView builds the editor from them. A text watcher keeps the commit button enabled only while
 * the trimmed text is non-empty. Tapping commit runs sendEditCommpanyInfoService, which maps the
 * item type to a form field name, shows the wait overlay and, on a status of "0", hands the type
 * and new value back to the caller with RESULT_OK. With the isRecommt extra set the screen is
 * read-only: the field is disabled, commit is hidden and no keyboard is shown.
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

public class CompanyInfoModifyActivity extends Activity implements View.OnClickListener{
    
    /**
     * Drives both the title chosen in initData and the form field name chosen in
     * sendEditCommpanyInfoService, so a new type must be added to both if-chains.
     */
    private String item_type;
    private String top_bar_title = "";
    /**
     * Starting text of the edit field; initData turns a missing extra into "" so that later
     * length() calls never see null.
     */
    private String modify_hint_string = "";
    
    private EditText user_info_modify_et;
    private TextView top_bar_tv;
    private ImageView top_bar_left_btn;
    private ImageView top_bar_right_btn;
    
    private View requestingView = null;
    private TextView requestingTips = null;
    
    /**
     * When true the screen only displays the value: editing, the commit button and the automatic
     * keyboard are all turned off.
     */
    boolean isRecommt = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initData runs first because
        // initView reads top_bar_title, modify_hint_string and isRecommt.
        setContentView(R.layout.purchaser_info_modify_layout);
        initData();
        initView();
    }
    
    private void initData(){
        item_type = getIntent().getStringExtra("PRODUCT_INFO_ITEM_TYPE");
        modify_hint_string = getIntent().getStringExtra("USER_INFO_ITEM_MODIFY_HINT");
        
        // A missing or unlisted type matches no branch and leaves the title as "".
        if("COMMPANY_INFO_ITEM_ADDRESS".equals(item_type)){
            top_bar_title = "修改公司地址";
        }else if("COMMPANY_INFO_ITEM_BUZ".equals(item_type)){
            top_bar_title = "修改公司主营业务";
        }else if("COMMPANY_INFO_ITEM_INTRO".equals(item_type)){
            top_bar_title = "修改公司介绍";
        }else if("RECOMMPANY_INFO_ITEM_INTRO".equals(item_type)){
            top_bar_title = "公司介绍";
            if(TextUtils.isEmpty(modify_hint_string)){
                modify_hint_string = "该公司尚未添加公司介绍";
            }
        }else if("COMMPANY_INFO_ITEM_NAME".equals(item_type)){
            top_bar_title = "修改公司名称";
        }else if("COMMPANY_INFO_ITEM_PARTNER".equals(item_type)){
            top_bar_title = "修改公司合作伙伴";
        }else if("COMMPANY_INFO_ITEM_PHONE".equals(item_type)){
            top_bar_title = "修改公司电话";
        }
        // A null extra becomes "" here, so setSelection(modify_hint_string.length()) in initView
        // cannot throw.
        if(TextUtils.isEmpty(modify_hint_string)){
            modify_hint_string = "";
        }
        isRecommt = getIntent().getBooleanExtra("isRecommt", false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is requested on every resume, not only the first, but never in read-only
        // mode.
        if(!isRecommt){
            MyInputMethodManager.showSoftInput(getApplicationContext(),user_info_modify_et);
        }
    }
    
    private void initView(){
        top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
        top_bar_left_btn.setOnClickListener(this);
        top_bar_left_btn.setVisibility(View.VISIBLE);
        top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
        top_bar_tv.setText(R.string.user_info_title);
        top_bar_tv.setText(top_bar_title);  
        top_bar_right_btn = (ImageView) findViewById(R.id.top_bar_right_btn);
        top_bar_right_btn.setImageResource(R.drawable.feed_commit_icon);
        top_bar_right_btn.setOnClickListener(this);
        user_info_modify_et = (EditText) findViewById(R.id.user_info_modify_et);
        // The current value is prefilled with the cursor at its end, and the title serves as the
        // hint once the field is cleared.
        user_info_modify_et.setText(modify_hint_string);
        user_info_modify_et.setHint(top_bar_title);
        user_info_modify_et.setSelection(modify_hint_string.length());
        // The watcher is attached after setText, so it does not run for the prefilled value and
        // the button keeps its default enabled state until the first edit; onClick's own empty
        // check covers an empty start.
        user_info_modify_et.addTextChangedListener(user_info_modifyWatcher);
        user_info_modify_et.setFocusable(true);
        if(isRecommt){
            user_info_modify_et.setEnabled(false);
            top_bar_right_btn.setVisibility(View.INVISIBLE);
        }
        requestingView = findViewById(R.id.requstingWaitView);
        requestingTips = (TextView)requestingView.findViewById(R.id.requstingWaitTips);
        // The overlay starts hidden and is shown only while a request is in flight.
        hideWaitMsg();
    }
    
    @Override
    protected void onDestroy() {
        // The keyboard is dismissed before the superclass teardown, while the field still belongs
        // to a live window.
        MyInputMethodManager.hideSoftInput(this, user_info_modify_et);
        super.onDestroy();
    }

    private TextWatcher user_info_modifyWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        // Reads the field rather than s and trims it, so whitespace-only input such as "   "
        // counts as empty and dims the button to alpha 0.5.
        public void afterTextChanged(Editable s) {
            String user_info_modifyStr = user_info_modify_et.getText().toString().trim(); 
            if(TextUtils.isEmpty(user_info_modifyStr)){
                top_bar_right_btn.setAlpha(0.5f);
                top_bar_right_btn.setEnabled(false);
            }else{
                top_bar_right_btn.setEnabled(true);
                top_bar_right_btn.setAlpha(1f);
            }
        }
    };
    
    
    
    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are dropped, which also keeps a quick
        // double tap from sending two requests.
        if(CheckDoubleClick.isFastDoubleClick()){
            return;
        }
        int id = view.getId();
        switch (id) {
        case R.id.top_bar_left_btn:
            finish();
            break;
        case R.id.top_bar_right_btn:
            String user_info_modifyStr = user_info_modify_et.getText().toString().trim(); 
            // Empty trimmed input is ignored without any message.
            if(!TextUtils.isEmpty(user_info_modifyStr)){
                sendEditCommpanyInfoService(user_info_modifyStr);
            }
            break;
        default:
            break;
        }
    }
    
    
    /**
     * 提交公司信息
     * @param newInfo
     */
    private void sendEditCommpanyInfoService(final String newInfo){
        // The keyboard closes first, even when the request is then abandoned for lack of network.
        MyInputMethodManager.hideSoftInput(this,user_info_modify_et);
        LogUtils.d("newInfo::"+newInfo);
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this,R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        UserAcountInfo userInfo = BusinessController.getUserAcountInfo();
        // Without account info the method returns silently: no overlay, no request and no toast.
        if(userInfo != null){
            String uid = userInfo.uid;
            // Maps the item type to the POST field name, e.g. COMMPANY_INFO_ITEM_PHONE sends the
            // value under "mobilephone"; any type not listed leaves type as "".
            String type = "";
            if("COMMPANY_INFO_ITEM_ADDRESS".equals(item_type)){//公司地址
                type = "addtress";
            }else if("COMMPANY_INFO_ITEM_BUZ".equals(item_type)){//公司主营业务
                type = "businessTypes";
            }else if("COMMPANY_INFO_ITEM_INTRO".equals(item_type)){//公司介绍
                type = "introduce";
            }else if("COMMPANY_INFO_ITEM_NAME".equals(item_type)){//公司名称
                type = "name";
            }else if("COMMPANY_INFO_ITEM_PARTNER".equals(item_type)){//公司合作伙伴
                type = "partner";
            }else if("COMMPANY_INFO_ITEM_PHONE".equals(item_type)){//公司电话
                type = "mobilephone";
            }
            
            // The overlay is shown before sending and hidden at the start of both callbacks.
            showWaitMsg(R.string.update_commpany_info_doing);
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", uid);
            params.addBodyParameter(type, newInfo);
            final HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(10000);
            http.send(
                HttpRequest.HttpMethod.POST, // 请求方式
                "http://203.0.113.10:8000/api/company/doEdit",// URL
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
                    hideWaitMsg();
                    String json = responseInfo.result;
                    // A null result, i.e. a body that could not be parsed, is reported as a failed
                    // update.
                    JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
                    if(jsonObject == null){//解析异常
                        Toast.makeText(CompanyInfoModifyActivity.this, "更新企业信息失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // optString yields "" for a missing key, so a reply without status takes the
                    // failure branch.
                    String status = jsonObject.optString("status");
                    if("0".equals(status)){//成功
                        Toast.makeText(CompanyInfoModifyActivity.this, "更新企业信息成功", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        // The result goes back under USER_INFO_ITEM_TYPE and last_newInfo, not
                        // under the PRODUCT_INFO_ITEM_TYPE key this screen was started with, so
                        // the caller must read those names.
                        intent.putExtra("USER_INFO_ITEM_TYPE", item_type);
                        intent.putExtra("last_newInfo", newInfo);
                        setResult(RESULT_OK,intent);
                        CompanyInfoModifyActivity.this.finish();
                        return;
                    }else{//失败
                        Toast.makeText(CompanyInfoModifyActivity.this, "更新企业信息失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                
                @Override
                public void onFailure(HttpException error, String msg) {
                    hideWaitMsg();
                    Toast.makeText(CompanyInfoModifyActivity.this, "更新企业信息失败", Toast.LENGTH_LONG).show();
                }
            });
        }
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
     * Does nothing when the overlay is already hidden, so a second call is harmless; the tip text
     * is cleared together with the overlay.
     */
    private void hideWaitMsg() {
        if (requestingView.getVisibility() == View.VISIBLE) {
            requestingView.setVisibility(View.GONE);
            requestingTips.setText(null);
        }
    }
}
