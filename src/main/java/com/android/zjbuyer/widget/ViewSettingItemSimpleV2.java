/*
 * A reduced settings row that reads only the title, summary and last-row flag. It inflates the
 * same row layout as ViewSettingItemSimple, so that layout's tip and icon views stay as the layout
 * defines them. The setters may only be called after construction, since init creates the views
 * they use.
 */
package com.android.zjbuyer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zjbuyer.R;

public class ViewSettingItemSimpleV2 extends LinearLayout {

	private boolean islast;

    private String title, summery;

	private TextView titleTv;
	
	private TextView summeryTv;

    private LayoutParams m_layout_params;

    public ViewSettingItemSimpleV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_layout_params = generateLayoutParams(attrs);

        // Only three ViewSettingItemAttr entries are read here; any tip or title_icon value in the
        // XML has no effect on this row.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.ViewSettingItemAttr);
        this.islast = attrArray.getBoolean(R.styleable.ViewSettingItemAttr_is_last_one, false);
        this.title = attrArray.getString(R.styleable.ViewSettingItemAttr_title);
        this.summery = attrArray.getString(R.styleable.ViewSettingItemAttr_summery);
        attrArray.recycle();

       init();
    }

    public void setSummery(SpannableString summery){
		if (TextUtils.isEmpty(summery)) {
			summeryTv.setVisibility(View.GONE);
		} else {
			summeryTv.setText(summery);
			summeryTv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Null or empty text hides the summary line; any other text is set and shown.
	 */
	public void setSummery(String msg){
		if (TextUtils.isEmpty(msg)) {
			summeryTv.setVisibility(View.GONE);
		} else {
			summeryTv.setText(msg);
			summeryTv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Setting a title always makes the title view visible, even when the text is null or empty.
	 */
	public void setTitle(String title){
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
	}
    
    private void init(){
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.layout_setting_item_simple, null);
    	addView(view, m_layout_params);
    	titleTv = (TextView) view.findViewById(R.id.setting_item_simple_title);
    	titleTv.setText(title);
    	summeryTv = (TextView) view.findViewById(R.id.setting_item_simple_msg);
    	setSummery(summery);
    	
    	// The last row in a group hides its bottom divider, just as in ViewSettingItemSimple.
    	if (islast) {
			view.findViewById(R.id.setting_item_simple_bottom_line).setVisibility(GONE);
		}
    }
}
