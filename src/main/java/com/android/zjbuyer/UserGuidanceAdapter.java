/*
 * Feeds a ViewPager one stretched ImageView per drawable, building each page on demand and
 * removing it when the pager releases it; the page count is the array's length.
 */
package com.android.zjbuyer;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One full-screen picture a guide page.
 */
public class UserGuidanceAdapter extends PagerAdapter {

	private final Drawable[] pages;
	private final UserGuidanceActivity activity;

	public UserGuidanceAdapter(Drawable[] pages, UserGuidanceActivity activity) {
		this.pages = pages;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself, so the pager's key object and the page
		// view are the same instance.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is built each time a page is needed; FIT_XY stretches the drawable to fill it
		// whatever its aspect ratio.
		ImageView page = new ImageView(activity);
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setImageDrawable(pages[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
