/*
 * Shows one company's name in a popup window and opens the company detail screen when any part of
 * the popup is tapped. The constructor does all the work: it inflates the marker layout, fills the
 * title, sizes the window to its content and attaches the click handler. The tap handler uses the
 * constructor's captured `model` and `context` parameters, not the fields, so the company id sent
 * is fixed when the popup is built.
 */
package com.android.zjbuyer.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.zjbuyer.R;
import com.android.zjbuyer.model.MapCommpanyInfo;
import com.android.zjbuyer.page.info.RecommCommpanyInfoDetailedActivity;

/**
 * 地图标记弹出窗口，点击进入企业详情
 */
@SuppressLint("ViewConstructor") public class MarkMapPopupWindow extends PopupWindow {
	@SuppressWarnings("unused")	private Activity context;
	private View markView; 
	private TextView titleTv;
	private MapCommpanyInfo mapCommpanyInfo;
	
	public MarkMapPopupWindow(final Activity context,final MapCommpanyInfo model) { 
		super(context);
		mapCommpanyInfo = model;
		// The inflater comes from the system service of the given Activity, so the popup view is
		// themed by that Activity.
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Inflated with a null parent, so the root's layout params are dropped; the window size is
		// set explicitly below instead.
		markView = inflater.inflate(R.layout.company_info_mark_window, null);
		titleTv = (TextView) markView.findViewById(R.id.title);
		titleTv.setText(model.name);
		// The shared mark layout has a location icon that is hidden here, leaving only the title
		// visible in the popup.
		markView.findViewById(R.id.location_icon).setVisibility(View.GONE);
		setContentView(markView);
		// Wrap-content width and height let the window shrink or grow to fit the company name.
		setWidth(android.app.ActionBar.LayoutParams.WRAP_CONTENT);
		setHeight(android.app.ActionBar.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup receive touch and key events rather than passing them to the
		// screen beneath.
		setFocusable(true);
		// A transparent drawable replaces the default window background so only the inflated
		// layout is drawn.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// The whole inflated view is the click target; the detail screen receives the company's
		// user_id, not its id, under the "COMPANY_UID" extra.
		markView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent go_to_commpanyInfo_intent = new Intent(context, RecommCommpanyInfoDetailedActivity.class);
				go_to_commpanyInfo_intent.putExtra("COMPANY_UID", model.user_id);
				context.startActivity(go_to_commpanyInfo_intent);
			}
		});
	}
}
