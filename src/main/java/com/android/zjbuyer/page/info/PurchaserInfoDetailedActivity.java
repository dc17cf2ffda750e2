/*
 * Shows and edits the signed-in buyer's profile. On start it GETs the details for the uid held by
 * BusinessController, parses the reply into UserDetailedPageBean, and after a one-second handler
 * delay fills the rows from PurchaserDetailedInfo. Nickname, phone and requirement are edited in
 * PurchaserInfoModifyActivity and come back through onActivityResult. Gender is picked in a dialog
 * and POSTed, the purchase-auth request is sent after a confirm dialog, and logout clears the
 * local tables and the shared session. Each row's tag holds its current raw value, which is also
 * passed to the editor as a hint, and one waiting overlay is shown and hidden around each request.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.android.zjbuyer.page.account.GetPwdActivity;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.android.zjbuyer.widget.ViewSettingItemSimple;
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
 * 采购商详细信息页面
 */
public class PurchaserInfoDetailedActivity extends Activity implements View.OnClickListener {
    private ImageView top_bar_left_btn;
    private TextView top_bar_tv;

    /**
     * Setting rows. The nickname, phone and requirement rows keep their current value in the view
     * tag, which onClick reads back as the editor hint.
     */
    private ViewSettingItemSimple buyer_info_nickname_view;
    private ViewSettingItemSimple buyer_info_gender_view;
    private ViewSettingItemSimple buyer_info_phone_view;
    private ViewSettingItemSimple buyer_info_modif_pwd_view;
    private ViewSettingItemSimple buyer_info_requrie_view;
    private ViewSettingItemSimple buyer_info_auth_view;
    private TextView logout_btn;

    /**
     * Request code that onActivityResult checks before it reads an editor result.
     */
    private static final int REQUEST_MODIFY_PURCHASER_INFO_CODE = 12;
    private static final int MSG_GET_CDATA_LIST_SUCC = 1;
    private static final int MSG_GET_CDATA_LIST_FAILED = 2;

    /**
     * Last parsed detail reply. It is written in the network callback and read by mHandler when
     * MSG_GET_CDATA_LIST_SUCC arrives.
     */
    UserDetailedPageBean mPageBean;
    /**
     * Local xUtils database, touched only by logout to delete the cached account and page tables.
     */
    private DbUtils db = null;

    /**
     * Shared waiting overlay and its tip text, toggled by showWaitMsg and hideWaitMsg.
     */
    private View requestingView = null;
    private TextView requestingTips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database is created before the views, so it exists before any click can reach
        // logout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_detailed_layout);

        initDb();
        initView();
    }

    private void initDb() {
        // Transactions are enabled on the local database created for this activity.
        db = DbUtils.create(this);
        db.configAllowTransaction(true);
        db.configDebug(true);
    }

    /**
     * Binds every row and the overlay, then starts the detail request; the overlay lookups must
     * stay above that call because showWaitMsg uses requestingView.
     */
    private void initView() {
        top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
        top_bar_left_btn.setOnClickListener(this);
        top_bar_left_btn.setVisibility(View.VISIBLE);
        top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
        top_bar_tv.setText(R.string.user_info_title);

        buyer_info_nickname_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_nickname_view);
        buyer_info_nickname_view.setOnClickListener(this);

        buyer_info_gender_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_gender_view);
        // The gender row gets its own listener, so it bypasses the double-click guard and the
        // switch in onClick. genderInfo lives in this listener and carries the choice from the
        // radio callback to the confirm button.
        buyer_info_gender_view.setOnClickListener(new View.OnClickListener() {
            String genderInfo = "";

            @Override
            public void onClick(View v) {
                // matches the item checked by default in the dialog below
                genderInfo = "1";
                final AlertDialog.Builder builder = new AlertDialog.Builder(PurchaserInfoDetailedActivity.this);
                builder.setTitle("请选择性别");
                String[] sex = new String[]{"男", "女"};
                // Index 0 is male and starts checked. Picking index 0 stores code "1" and any
                // other index stores "2", so choosing the second entry sends "2".
                builder.setSingleChoiceItems(sex, 0,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    genderInfo = "1";
                                } else {
                                    genderInfo = "2";
                                }
                            }
                        });
                // On confirm, the row summary is set from the chosen code before the request is
                // sent, and the same code is passed to sendEditBuyerGenderInfoService.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if ("1".equals(genderInfo)) {
                            buyer_info_gender_view.setSummery("男");
                        } else {
                            buyer_info_gender_view.setSummery("女");
                        }
                        sendEditBuyerGenderInfoService(genderInfo);
                    }
                });

                // Cancelling leaves the row unchanged and sends nothing.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });


        buyer_info_phone_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_phone_view);
        buyer_info_phone_view.setOnClickListener(this);

        buyer_info_modif_pwd_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_modif_pwd_view);
        buyer_info_modif_pwd_view.setOnClickListener(this);

        buyer_info_requrie_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_requrie_view);
        buyer_info_requrie_view.setOnClickListener(this);

        buyer_info_auth_view = (ViewSettingItemSimple) findViewById(R.id.buyer_info_auth_view);
        buyer_info_auth_view.setOnClickListener(this);

        logout_btn = (TextView) findViewById(R.id.logout_btn);
        logout_btn.setOnClickListener(this);

        requestingView = findViewById(R.id.requstingWaitView);
        requestingTips = (TextView) requestingView.findViewById(R.id.requstingWaitTips);

        sendGetPurchaseDetailedService();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from the editor opened in onClick are handled; a cancelled editor, or a
        // result with another request code, changes nothing. The extra keys match the type strings
        // onClick puts in the intent.
        if (requestCode == REQUEST_MODIFY_PURCHASER_INFO_CODE && resultCode == Activity.RESULT_OK) {
            String item_type = data.getStringExtra("USER_INFO_ITEM_TYPE");
            String last_input = data.getStringExtra("last_newInfo");

            if ("USER_INFO_ITEM_NICKNAME".equals(item_type)) {
                buyer_info_nickname_view.setSummery(last_input);
                buyer_info_nickname_view.setTag(last_input);
            } else if ("USER_INFO_ITEM_PHONE".equals(item_type)) {
                buyer_info_phone_view.setSummery(last_input);
                buyer_info_phone_view.setTag(last_input);
            } else if ("USER_INFO_ITEM_REQUIRE".equals(item_type)) {
                // The requirement row has no summary shown, so only its tag is updated; this keeps
                // the next edit's hint current.
                buyer_info_requrie_view.setTag(last_input);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that CheckDoubleClick reports as too fast are dropped entirely.
        if (!CheckDoubleClick.isFastDoubleClick()) {
            String modify_item_type = "";
            String modify_string = "";
            // Back, logout, password and auth return early. The three editable rows break out of
            // the switch so they share the intent building below.
            switch (view.getId()) {
                case R.id.top_bar_left_btn:
                    finish();
                    return;
                case R.id.logout_btn:
                    sendGetLogoutService();
                    return;
                case R.id.buyer_info_nickname_view:
                    modify_item_type = "USER_INFO_ITEM_NICKNAME";
                    break;
                case R.id.buyer_info_phone_view:
                    modify_item_type = "USER_INFO_ITEM_PHONE";
                    break;
                case R.id.buyer_info_modif_pwd_view:
                    Intent getPwdIntent = new Intent(this, GetPwdActivity.class);
                    getPwdIntent.putExtra("action_title", "修改密码");
                    startActivity(getPwdIntent);
                    return;
                case R.id.buyer_info_requrie_view:
                    modify_item_type = "USER_INFO_ITEM_REQUIRE";
                    break;
                case R.id.buyer_info_auth_view:
                    showAuthDialog();
                    return;
            }

            // The tag holds the value set by the handler or by onActivityResult. Before the
            // details load it is null, and the editor then receives a null hint.
            modify_string = (String) view.getTag();
            Intent go_to_modify_intent = new Intent();
            go_to_modify_intent.putExtra("USER_INFO_ITEM_TYPE", modify_item_type);
            go_to_modify_intent.putExtra("USER_INFO_ITEM_MODIFY_HINT", modify_string);
            go_to_modify_intent.setClass(this, PurchaserInfoModifyActivity.class);
            // Starting for a result with REQUEST_MODIFY_PURCHASER_INFO_CODE routes the edited
            // value back to onActivityResult.
            startActivityForResult(go_to_modify_intent, REQUEST_MODIFY_PURCHASER_INFO_CODE);
        }
    }


    /**
     * Confirm dialog for the purchase-auth request. Only the positive button sends it; the
     * negative button does nothing.
     */
    private void showAuthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否申请采购认证？");
        builder.setMessage("申请采购认证");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendGetPurchaseAuthService();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    /**
     * Logout is local only: it deletes the cached account and page tables and clears both
     * in-memory session objects. With no session it closes the page at once.
     */
    private void sendGetLogoutService() {
        showWaitMsg(R.string.is_logout_tip);
        UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
        if (userAcountInfo != null) {
            try {
                // All clearing sits in one try, so a DbException on the first delete skips the
                // later deletes and the in-memory resets. The page still closes after the delay.
                db.deleteAll(UserAcountInfo.class);
                db.deleteAll(UserDetailedPageBean.class);
                BusinessController.setUserAcountInfo(null);
                BusinessController.setmUserDetailedPageBean(null);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // The overlay stays up for 2000 ms before the page finishes. The Runnable runs on
            // mHandler's main-looper thread.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideWaitMsg();
                    finish();
                }

            }, 2000);
        } else {
            hideWaitMsg();
            finish();
        }
    }


    /**
     * Requires a network connection and a session; either one missing shows a toast and sends
     * nothing. The uid goes into the URL path, and a reply with status "0" means the request was
     * accepted.
     */
    private void sendGetPurchaseAuthService() {
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }

        UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
        if (userAcountInfo == null) {
            Toast.makeText(this, "获取用户详情失败", Toast.LENGTH_LONG).show();
            return;
        }

        String uid = userAcountInfo.uid;
        showWaitMsg(R.string.commit_doing);

        HttpUtils http = new HttpUtils();
        // Sets a 10 * 1000 = 10000 ms expiry for GET responses cached by this HttpUtils instance.
        http.configCurrentHttpCacheExpiry(10 * 1000);
        // Uri.encode escapes the uid so it stays a single path segment.
        String url = "http://203.0.113.10:8000/api/buyer/auth/uid/" + Uri.encode(uid);
        http.send(HttpRequest.HttpMethod.GET,
                url,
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
                        // A null from JsonParserUtil means the body could not be read as JSON, and
                        // a generic failure toast is shown.
                        if (jsonObject == null) {
                            hideWaitMsg();
                            Toast.makeText(PurchaserInfoDetailedActivity.this, "发送申请失败", Toast.LENGTH_LONG).show();
                            return;
                        }

                        String status = jsonObject.optString("status");
                        // For any status other than "0", the server's own msg field is shown as
                        // the toast text.
                        if (!"0".equals(status)) {
                            hideWaitMsg();
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(PurchaserInfoDetailedActivity.this, msg, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            hideWaitMsg();
                            Toast.makeText(PurchaserInfoDetailedActivity.this, "发送申请成功，请等待审核", Toast.LENGTH_LONG).show();
                        }

                    }

                    // A transport failure only hides the overlay; nothing is shown to the user.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("onFailure:" + msg);
                        hideWaitMsg();
                    }
                });
    }

    /**
     * Loads the profile. It follows the same network and session checks as the auth request, then
     * fills the rows through a delayed handler message instead of directly in the callback.
     */
    private void sendGetPurchaseDetailedService() {
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }

        UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
        if (userAcountInfo == null) {
            Toast.makeText(this, "获取用户详情失败", Toast.LENGTH_LONG).show();
            return;
        }

        String uid = userAcountInfo.uid;
        showWaitMsg(R.string.load_tip);

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(10 * 1000);
        String url = "http://203.0.113.10:8000/api/buyer/getDetail/uid/" + Uri.encode(uid);
        http.send(HttpRequest.HttpMethod.GET,
                url,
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
                        if (jsonObject == null) {
                            hideWaitMsg();
                            Toast.makeText(PurchaserInfoDetailedActivity.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                            return;
                        }

                        String status = jsonObject.optString("status");
                        if (!"0".equals(status)) {
                            hideWaitMsg();
                            Toast.makeText(PurchaserInfoDetailedActivity.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            try {
                                // The data field must be non-empty. The whole reply, not just
                                // data, is then handed to UserDetailedPageBean for parsing.
                                String data = jsonObject.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    mPageBean = UserDetailedPageBean.getCommpanyDetailedPageBean(json);
                                    if (null != mPageBean) {
                                        // The bean is shared through BusinessController. The
                                        // overlay stays up until the handler fires 1000 ms later
                                        // and hides it.
                                        BusinessController.setmUserDetailedPageBean(mPageBean);
                                        mHandler.sendEmptyMessageDelayed(MSG_GET_CDATA_LIST_SUCC, 1000);
                                    }
                                } else {
                                    hideWaitMsg();
                                    Toast.makeText(PurchaserInfoDetailedActivity.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                hideWaitMsg();
                                Toast.makeText(PurchaserInfoDetailedActivity.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                                return;
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("onFailure:" + msg);
                        hideWaitMsg();
                    }
                });

    }

    /**
     * Sends the gender code to the edit endpoint. It returns early with no request when there is
     * no network (a toast is shown), when the code is empty, or when there is no session (both
     * silent).
     */
    private void sendEditBuyerGenderInfoService(String newInfo) {
        LogUtils.d("newInfo::" + newInfo);
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(newInfo)) {
            return;
        }

        UserAcountInfo userInfo = BusinessController.getUserAcountInfo();
        if (null == userInfo) return;
        String uid = userInfo.uid;
        String modifyType = "gender";

        // The form body carries uid and gender. Uri.encode leaves the digit codes unchanged, so
        // female is sent as gender=2.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter(modifyType, Uri.encode(newInfo));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(10 * 1000);
        String url = "http://203.0.113.10:8000/api/buyer/doEdit";
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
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
                        if (jsonObject == null) {
                            return;
                        }

                        String status = jsonObject.optString("status");
                        if (!"0".equals(status)) {

                        } else {

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });

    }

    /**
     * The handler is bound to the main looper, so handleMessage runs on the UI thread, where the
     * rows may be changed. It also runs logout's delayed finish.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_CDATA_LIST_SUCC:
                    try {
                        if (null != mPageBean) {
                            Gson gson = new Gson();
                            // Gson parses mPageBean.data into PurchaserDetailedInfo. A null result
                            // shows the failure toast and leaves the rows untouched.
                            PurchaserDetailedInfo info = gson.fromJson(mPageBean.data, PurchaserDetailedInfo.class);
                            if (info != null) {
                                buyer_info_nickname_view.setSummery(info.name);
                                buyer_info_nickname_view.setTag(info.name);
                                // Code "1" shows male; any other value, including a missing
                                // gender, shows female.
                                if ("1".equals(info.gender)) {
                                    buyer_info_gender_view.setSummery("男");
                                } else {
                                    buyer_info_gender_view.setSummery("女");
                                }
                                buyer_info_phone_view.setSummery(info.mobilephone);
                                buyer_info_phone_view.setTag(info.mobilephone);
                                // Each tag stores the raw value so that onClick can pass it to the
                                // editor as the current hint.
                                buyer_info_requrie_view.setTag(info.requirement);
                            } else {
                                Toast.makeText(PurchaserInfoDetailedActivity.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(PurchaserInfoDetailedActivity.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(PurchaserInfoDetailedActivity.this, "获取用户详情失败", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    // Placed after the try so the overlay is hidden on success, on a missing bean
                    // and after an exception alike.
                    hideWaitMsg();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @Description: 显示等待提示
     */
    private void showWaitMsg(int textid) {
        // Calling this while the overlay is already visible just swaps the tip text, so
        // back-to-back requests share one overlay.
        if (requestingView.getVisibility() != View.VISIBLE) {
            requestingView.setVisibility(View.VISIBLE);
        }
        requestingTips.setText(textid);
    }

    /**
     * @Description: 隐藏等待提示
     */
    private void hideWaitMsg() {
        // Acts only when the overlay is visible, so extra calls from several callbacks do no harm.
        // The tip text is cleared together with hiding.
        if (requestingView.getVisibility() == View.VISIBLE) {
            requestingView.setVisibility(View.GONE);
            requestingTips.setText(null);
        }
    }
}
