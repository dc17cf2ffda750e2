/*
 * Shows one image full screen in a focusable popup with a black background. The image is loaded
 * from imageUrl with xUtils BitmapUtils into a zoomable PhotoView. The constructor inflates the
 * layout, makes taps on both the surrounding layout and the image dismiss the popup, configures
 * the loader and starts the load. The caller only needs to construct the popup and show it at a
 * location.
 */
package com.android.zjbuyer.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.zjbuyer.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ViewConstructor")
public class FeedImagePopupWindow extends PopupWindow {

	private Activity context;

	private View mMenuView;
	
	private ProgressBar progressBar;
	
	private PhotoView mFeedImage;
	RelativeLayout popLayout;

	private String imageUrl;

	private BitmapUtils bitmapUtils;
	
	private String filePath;

	public FeedImagePopupWindow(Activity context, String imageUrl) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.imageUrl = imageUrl;
		mMenuView = inflater.inflate(R.layout.product_image_show_layout, null);
		popLayout = (RelativeLayout) mMenuView.findViewById(R.id.pop_layout);
		progressBar = (ProgressBar) mMenuView.findViewById(R.id.loading_rotate);

		mFeedImage = (PhotoView) mMenuView.findViewById(R.id.feed_image);
		
		popLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		// PhotoView handles touches on the image itself for zooming, so a tap there needs its own
		// listener to close the popup.
		mFeedImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){

			@Override
			public void onViewTap(View view, float x, float y) {
				dismiss();
			}
		});
		// RGB_565 stores two bytes per pixel instead of four. The maximum decode size is taken
		// from BitmapCommonUtils' screen size, so a large source image is decoded no larger than
		// that. Both the memory and disk caches are on, so reopening the same URL can reuse the
		// stored bitmap.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(1));
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为黑色
		ColorDrawable dw = new ColorDrawable(Color.BLACK);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		showFeedImage();
	}
	
	/**
	 * display starts an asynchronous load, so the spinner is hidden as soon as the request is
	 * issued rather than when the image arrives.
	 */
	private void showFeedImage() {
		bitmapUtils.display(mFeedImage, imageUrl);
		progressBar.setVisibility(View.INVISIBLE);
		
	}
	
	
}
