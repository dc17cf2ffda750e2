/*
 * A settings row whose title, summary, tip, icon and last-row flag come from ViewSettingItemAttr
 * XML attributes. The constructor reads them, and init inflates the row layout, fills each view
 * and hides any part that has no value. The public setters reapply the same visibility rules, but
 * they work only after construction because init creates the views they touch.
 */
package com.android.zjbuyer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zjbuyer.R;

public class ViewSettingItemSimple extends LinearLayout {

	private boolean islast;

    private String title, summery, tip;

	private TextView titleTv;
	
	private TextView summeryTv;
	
	private int titleIconId;
	private ImageView setting_item_icon;
	
	private TextView tipTv;

    /**
     * generateLayoutParams(attrs) gives the inflated child the width and height written on this
     * view's own XML tag.
     */
    private LayoutParams m_layout_params;

    public ViewSettingItemSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_layout_params = generateLayoutParams(attrs);

        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.ViewSettingItemAttr);
        // A missing icon gives -1.
        this.islast = attrArray.getBoolean(R.styleable.ViewSettingItemAttr_is_last_one, false);
        this.title = attrArray.getString(R.styleable.ViewSettingItemAttr_title);
        this.summery = attrArray.getString(R.styleable.ViewSettingItemAttr_summery);
        this.tip = attrArray.getString(R.styleable.ViewSettingItemAttr_tip);
        // -1 is the no-icon marker that both init and setIcon test.
        this.titleIconId = attrArray.getResourceId(R.styleable.ViewSettingItemAttr_title_icon,-1);
        attrArray.recycle();

       init();
    }

    /**
     * Null or empty text hides the summary line entirely instead of leaving a blank gap; any other
     * text shows it.
     */
    public void setSummery(SpannableString tip){
		if (TextUtils.isEmpty(tip)) {
			summeryTv.setVisibility(View.GONE);
		} else {
			summeryTv.setText(tip);
			summeryTv.setVisibility(View.VISIBLE);
		}
	}
	public void setSummery(String msg){
		if (TextUtils.isEmpty(msg)) {
			summeryTv.setVisibility(View.GONE);
		} else {
			summeryTv.setText(msg);
			summeryTv.setVisibility(View.VISIBLE);
		}
	}
	public void setTitle(String title){
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Pass -1 to hide the icon. This matches the value used when the title_icon attribute is
	 * missing.
	 */
	public void setIcon(int resId){
		if(resId != -1){
			setting_item_icon.setVisibility(View.VISIBLE);
			setting_item_icon.setImageResource(resId);
		}else {
			setting_item_icon.setVisibility(View.GONE);
		}
	}
	
	public void setTip(String tip){
		if (TextUtils.isEmpty(tip)) {
			tipTv.setVisibility(View.GONE);
		} else {
			tipTv.setVisibility(View.VISIBLE);
			tipTv.setText(tip);
		}
	}
    
    private void init(){
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The row is inflated without a parent and added explicitly with m_layout_params, so this
    	// LinearLayout ends up with that single row as its child.
    	View view = inflater.inflate(R.layout.layout_setting_item_simple, null);
    	addView(view, m_layout_params);
    	titleTv = (TextView) view.findViewById(R.id.setting_item_simple_title);
    	titleTv.setText(title);
    	summeryTv = (TextView) view.findViewById(R.id.setting_item_simple_msg);
    	setSummery(summery);
    	tipTv = (TextView)view.findViewById(R.id.setting_item_simple_tip);
    	if (TextUtils.isEmpty(tip)) {
    		tipTv.setVisibility(View.GONE);
		} else {
			tipTv.setVisibility(View.VISIBLE);
	    	tipTv.setText(tip);
		}
    	
    	setting_item_icon = (ImageView) view.findViewById(R.id.setting_item_icon);
    	if(titleIconId != -1){
    		setting_item_icon.setVisibility(View.VISIBLE);
    		setting_item_icon.setImageResource(titleIconId);
    	}else {
    		setting_item_icon.setVisibility(View.GONE);
		}
    	
    	// A row marked as the last one in its group drops its bottom divider.
    	if (islast) {
			view.findViewById(R.id.setting_item_simple_bottom_line).setVisibility(GONE);
		}
    }
}
