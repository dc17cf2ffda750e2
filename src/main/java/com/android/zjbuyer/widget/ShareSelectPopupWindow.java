/*
 * Builds the bottom share menu. All six service icons report to the single listener passed in, so
 * the caller tells them apart by view id. The cancel button and any release above the menu panel
 * dismiss the window. The popup fills the width, wraps its content height, sits on a translucent
 * black backdrop, fades in and out, and takes focus so the back key can close it.
 */
package com.android.zjbuyer.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.zjbuyer.R;

@SuppressLint("ViewConstructor")
public class ShareSelectPopupWindow extends PopupWindow {

	public boolean isMine = false;

	private View mMenuView;

	private TextView report_desc;
	private LinearLayout secondLayout;
	private LinearLayout popLayout;
	public Activity activity;
	private ImageView weibo;
	private ImageView friend;
	private ImageView friends;
	private ImageView fav_im;
	private ImageView logo_qzone_im;
	private ImageView logo_email_im;
	private Button btn_cancel;

	public ShareSelectPopupWindow(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context;

		mMenuView = inflater.inflate(R.layout.share_alert_dialog, null);
		popLayout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		weibo = (ImageView) mMenuView.findViewById(R.id.weibo_im);
		friend = (ImageView) mMenuView.findViewById(R.id.friend_im);
		friends = (ImageView) mMenuView.findViewById(R.id.friends_im);
		fav_im = (ImageView) mMenuView.findViewById(R.id.fav_im);
		logo_qzone_im = (ImageView) mMenuView.findViewById(R.id.logo_qzone_im);
		logo_email_im = (ImageView) mMenuView.findViewById(R.id.logo_email_im);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The cancel button is not given itemsOnClick, so it never reaches the caller's dispatch.
		friend.setOnClickListener(itemsOnClick);
		friends.setOnClickListener(itemsOnClick);
		weibo.setOnClickListener(itemsOnClick);
		fav_im.setOnClickListener(itemsOnClick);
		logo_qzone_im.setOnClickListener(itemsOnClick);
		logo_email_im.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimFade);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 点击弹出内容上方区域时关闭窗体
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop gives the panel's top edge inside mMenuView, so a release above it lands
				// in the translucent area. For example, with the panel top at 300, a release at y
				// 120 dismisses and one at y 450 does not. Returning true consumes the touch.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Each call schedules the panel's slide-in animation 500 ms later, then returns the window's
	 * real showing state.
	 */
	@Override
	public boolean isShowing() {
		
		
			popLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					popLayout
							.setAnimation(AnimationUtils.loadAnimation(
									activity, R.anim.push_bottom_in));
				}
			}, 500);
		
		
		return super.isShowing();
	}

	
}
