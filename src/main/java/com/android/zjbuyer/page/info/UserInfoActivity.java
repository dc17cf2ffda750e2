/*
 * Settings screen for the logged-in user. It shows the user's name plus an icon and labels chosen
 * by account type, and routes taps to the feedback, about, profile detail, favorites and comment
 * screens. onCreate builds the views, and every onResume re-reads the login from
 * BusinessController, finishing the screen when nobody is logged in. For the comment entry, the
 * current account's uid is passed on as the "UID_KEY" extra.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.bean.UserDetailedPageBean;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

public class UserInfoActivity extends Activity implements View.OnClickListener {
    private DbUtils db = null;
	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;
	private ImageView top_bar_right_btn = null;
	
	TextView buyer_info_item_my_fav;
	TextView buyer_info_item_my_comment;
	TextView buyer_info_item_feeds_tv;
	TextView buyer_info_item_about_tv;
	
	View buyer_info_bar_view;
	
	ImageView login_user_im;
	TextView login_user_name_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		initSNSShare();
		initDb();
		initView();
	}

	/**
	 * Runs after onCreate, so initView has already set the TextViews that refreshLoginUserTv uses
	 * without null checks. Refreshing here also picks up a logout or name change made on another
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshLoginUserTv();
	}
	
	private void initSNSShare(){
	}
	
	/**
	 * Opens a DbUtils database with transactions and debug logging enabled, and keeps it in db.
	 */
	private void initDb(){
		db = DbUtils.create(this);
		db.configAllowTransaction(true);
		db.configDebug(true);
  	}

	private void refreshLoginUserTv(){
		UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
    	if(userAcountInfo == null){
    		// With no login this screen closes, and the else branch, which reads the account, is
    		// never reached.
    		finish();
    	}else {
    		// Fallback name, kept when the page bean is null or reading it throws, since the
    		// exception is only printed.
    		String name = "未知";
    		try {
				UserDetailedPageBean Pagebean = BusinessController.getmUserDetailedPageBean();
				LogUtils.d("pagebean:"+Pagebean);
	    		if(Pagebean != null){
	    			name = UserDetailedPageBean.getUserName(Pagebean.data);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		if(login_user_name_tv != null && !TextUtils.isEmpty(name)){
    			login_user_name_tv.setText(name);
    		}
    		// Account type "1" gets the company icon and the labels for items others saved or
    		// wrote about it. Any other value, including null, gets the buyer variant.
    		if("1".equals(userAcountInfo.type)){
    			if(login_user_im != null){
        			login_user_im.setImageResource(R.drawable.commpany_head_icon);
        		}
    			buyer_info_item_my_fav.setText("收藏我的");
    			buyer_info_item_my_comment.setText("评论我的");
    		}else {
    			if(login_user_im != null){
        			login_user_im.setImageResource(R.drawable.buyer_head_icon);
        		} 
    			buyer_info_item_my_fav.setText("我的收藏");
    			buyer_info_item_my_comment.setText("我的点评");
    		}
    		
    	}
	}
  	private void initView(){

		top_bar_left_btn = (ImageView)findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		
		top_bar_tv = (TextView)findViewById(R.id.top_bar_tv);
		top_bar_tv.setText("设置");
		
		top_bar_right_btn = (ImageView)findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setOnClickListener(this);
		top_bar_right_btn.setVisibility(View.INVISIBLE);

		buyer_info_item_my_fav = (TextView)findViewById(R.id.buyer_info_item_my_fav);
		buyer_info_item_my_comment = (TextView)findViewById(R.id.buyer_info_item_my_comment);
		buyer_info_item_feeds_tv = (TextView)findViewById(R.id.buyer_info_item_feeds_tv);
		buyer_info_item_about_tv = (TextView)findViewById(R.id.buyer_info_item_about_tv);
		
		buyer_info_bar_view = findViewById(R.id.buyer_info_bar_view);
		login_user_im = (ImageView)buyer_info_bar_view.findViewById(R.id.login_user_icon_im);
		login_user_name_tv = (TextView)buyer_info_bar_view.findViewById(R.id.login_user_name_tv);
		
		buyer_info_item_my_fav.setOnClickListener(this);
		buyer_info_item_my_comment.setOnClickListener(this);
		buyer_info_bar_view.setOnClickListener(this);
		buyer_info_item_feeds_tv.setOnClickListener(this);
		buyer_info_item_about_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Taps that CheckDoubleClick flags as fast repeats are ignored, so one tap does not open a
		// screen twice.
		if (CheckDoubleClick.isFastDoubleClick()) {
			return;
		}
		int id = view.getId();
		UserAcountInfo userInfo = null;
		Intent go_to_detaled_intent = null;
		switch (id) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.buyer_info_item_feeds_tv:
			Intent go_to_feeds_intent = new Intent();
			go_to_feeds_intent.setClass(this, FeedsActivity.class);
			startActivity(go_to_feeds_intent);
			break;
		
		case R.id.buyer_info_item_about_tv:
			Intent go_to_about_intent = new Intent();
			go_to_about_intent.setClass(this, AboutActivity.class);
			startActivity(go_to_about_intent);
			break;
		// Opens the company or purchaser detail screen by account type, using the same "1" test as
		// refreshLoginUserTv; without a login the tap does nothing.
		case R.id.buyer_info_bar_view:
			userInfo = BusinessController
					.getUserAcountInfo();
			if (userInfo != null) {
				go_to_detaled_intent = new Intent();
				if ("1".equals(userInfo.type)) {
					go_to_detaled_intent.setClass(this,
							CommpanyInfoDetailedActivity.class);
				} else {
					go_to_detaled_intent.setClass(this,
							PurchaserInfoDetailedActivity.class);
				}

				startActivity(go_to_detaled_intent);
			}
			break;

		case R.id.buyer_info_item_my_fav:
			Intent go_to_fav_intent = new Intent();
			go_to_fav_intent
					.setClass(this, MyFavoriteCommpanyActivity.class);
			startActivity(go_to_fav_intent);
			break;
		case R.id.buyer_info_item_my_comment:
			Intent go_to_comment_intent = new Intent();
			
			// The destination depends on the type returned here: "2" opens
			// MeOfCommentListActivity, and any other value opens CommentMeListActivity with a
			// title extra.
			String type = UserDetailedPageBean.getUserType("");
			
			
			if("2".equals(type)){
				go_to_comment_intent
				.setClass(this, MeOfCommentListActivity.class);		
			}else {
				go_to_comment_intent.putExtra("action_bar_title","评论我的");
				go_to_comment_intent
				.setClass(this, CommentMeListActivity.class);
			}
			
			
			UserAcountInfo userAcountInfo = BusinessController
					.getUserAcountInfo();
			// This check runs after the intent is built, so without a login no screen opens and
			// only a toast appears.
			if (userAcountInfo == null) {
				Toast.makeText(this, "查看评论失败，请登录", Toast.LENGTH_LONG)
						.show();
				return;
			}

			String uid = userAcountInfo.uid;
			// Both destinations receive the account uid under "UID_KEY", the same key
			// RecommCompanyCommentListActivity reads its id from.
			go_to_comment_intent.putExtra("UID_KEY", uid);
			startActivity(go_to_comment_intent);
			
			break;
		default:
			break;
		}
	}
}
