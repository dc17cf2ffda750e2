/*
 * Edits one product field (model, price or material) and returns the text to the caller. The field
 * is chosen by the PRODUCT_INFO_ITEM_TYPE extra, and the is_add_product_item extra picks the mode.
 * Add mode shows an example as the hint, while edit mode prefills the current value passed in
 * USER_INFO_ITEM_MODIFY_HINT. A text watcher enables the right button only while the trimmed text
 * is non-empty. Submitting returns that trimmed text and the item type with RESULT_OK.
 */
package com.android.zjbuyer.page.productedit;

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

import com.android.zjbuyer.R;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.MyInputMethodManager;

/**
 * 产品信息单项编辑（型号、价格、工艺）
 * 
 */
public class ProductInfoModifyActivity extends Activity implements View.OnClickListener {

    /**
     * Title chosen in initData from the item type and mode; it stays "" for an unrecognized type.
     */
    private String top_bar_title = "";

    /**
     * In add mode it holds an example value shown as a hint; in edit mode it holds the current
     * value, placed as the text.
     */
    private String modify_hint_string = "";//默认显示信息

    private ImageView top_bar_left_btn;

    private TextView top_bar_tv;

    private TextView top_bar_right_btn;

    private EditText user_info_modify_et;

    private View requestingView = null;

    private TextView requestingTips = null;

    /**
     * Echoed back in the result so the caller can tell which field was edited.
     */
    private String item_type;
    
    private boolean isAddProduct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.purchaser_info_modify_layout);
        initView();
        // initData must run after initView because it writes into the views that initView looks
        // up.
        initData();
    }

    private void initData() {
        item_type = getIntent().getStringExtra("PRODUCT_INFO_ITEM_TYPE");
        
        isAddProduct = getIntent().getBooleanExtra("is_add_product_item",false);
        // Add mode sets only the hint; an unknown item type leaves the title and hint as "".
        if (isAddProduct) {//添加商品
            if ("PRODUCT_INFO_ITEM_MODEL".equals(item_type)) {
                top_bar_title = "添加产品型号";
                modify_hint_string ="例如：C36";
            } else if ("PRODUCT_INFO_ITEM_PRICE".equals(item_type)) {
                top_bar_title = "添加产品价格";
                modify_hint_string ="例如：318";
            } else if ("PRODUCT_INFO_ITEM_MATERIAL".equals(item_type)) {
                top_bar_title = "添加产品工艺";
                modify_hint_string ="例如：塑钢";
            }
            user_info_modify_et.setHint(modify_hint_string);
        }else {//修改商品
            // A missing extra becomes "", so the setText and setSelection calls below never get
            // null.
            modify_hint_string = getIntent().getStringExtra("USER_INFO_ITEM_MODIFY_HINT");
            if (modify_hint_string == null) {
                modify_hint_string = "";
            }
            if ("PRODUCT_INFO_ITEM_MODEL".equals(item_type)) {
                top_bar_title = "修改产品型号";
            } else if ("PRODUCT_INFO_ITEM_PRICE".equals(item_type)) {
                top_bar_title = "修改产品价格";
            } else if ("PRODUCT_INFO_ITEM_MATERIAL".equals(item_type)) {
                top_bar_title = "修改产品工艺";
            }
            user_info_modify_et.setText(modify_hint_string);

            // Puts the cursor at the end of the prefilled value, ready for appending or deleting.
            user_info_modify_et.setSelection(modify_hint_string.length());
        }
        
        top_bar_tv.setText(top_bar_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the keyboard in onResume raises it again each time the screen returns to the
        // foreground.
        MyInputMethodManager.showSoftInput(this.getApplicationContext(), user_info_modify_et);
    }

    private void initView() {
        top_bar_left_btn = (ImageView)findViewById(R.id.top_bar_left_btn);
        top_bar_left_btn.setOnClickListener(this);
        top_bar_left_btn.setVisibility(View.VISIBLE);
        top_bar_tv = (TextView)findViewById(R.id.top_bar_tv);
        top_bar_right_btn = (TextView)findViewById(R.id.top_bar_right_btn);
        top_bar_right_btn.setText(R.string.add_label);
        top_bar_right_btn.setOnClickListener(this);

        user_info_modify_et = (EditText)findViewById(R.id.user_info_modify_et);
        // modify_hint_string is still "" here; initData sets the real hint or text afterwards.
        user_info_modify_et.setHint(modify_hint_string);
        // 输入框编辑监听
        user_info_modify_et.addTextChangedListener(user_info_modifyWatcher);
        user_info_modify_et.setFocusable(true);

        requestingView = findViewById(R.id.requstingWaitView);
        requestingTips = (TextView)requestingView.findViewById(R.id.requstingWaitTips);

        hideWaitMsg();
    }

    private TextWatcher user_info_modifyWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            String user_info_modifyStr = user_info_modify_et.getText().toString().trim();
            // Whitespace-only input counts as empty, which dims and disables the submit button.
            if (TextUtils.isEmpty(user_info_modifyStr)) {
                top_bar_right_btn.setAlpha(0.5F);
                top_bar_right_btn.setEnabled(false);
            } else {
                top_bar_right_btn.setEnabled(true);
                top_bar_right_btn.setAlpha(1.0F);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are ignored so the result is not delivered twice.
        if (!CheckDoubleClick.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.top_bar_left_btn:
                    this.finish();
                    break;
                case R.id.top_bar_right_btn://提交修改信息
                    String user_info_modifyStr = user_info_modify_et.getText().toString().trim();
                    // The button state changes only when the text changes, so emptiness is checked
                    // again here before returning a result.
                    if (!TextUtils.isEmpty(user_info_modifyStr)) {
                        Intent intent = new Intent();
                        intent.putExtra("product_info_content_key", user_info_modifyStr);
                        intent.putExtra("PRODUCT_INFO_ITEM_TYPE", item_type);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void hideWaitMsg() {
        if (requestingView.getVisibility() == View.VISIBLE) {
            requestingView.setVisibility(View.GONE);
            requestingTips.setText(null);
        }
    }
}
