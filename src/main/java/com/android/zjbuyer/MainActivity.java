/*
 * Hosts two child activities as tabs. The bottom radio group picks one, and showTab starts it
 * through the local activity manager and puts its window's view into the tab frame, so only one
 * page shows at a time. The home page is shown at start.
 */
package com.android.zjbuyer;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

/**
 * The main screen: the map home and the buyer list as tabs, switched by the bottom bar.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	private FrameLayout tabContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
		((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
		showTab(HomePageActivity.class);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than radio_button1 shows the home page.
		showTab(checkedId == R.id.radio_button1 ? BuyerListActivity.class : HomePageActivity.class);
	}

	private void showTab(Class<?> page) {
		// The class's simple name is the child's id, so each page keeps one id in the manager.
		View content = getLocalActivityManager().startActivity(page.getSimpleName(), new Intent(this, page))
				.getDecorView();
		// Clearing first stops the previous page's view from staying under the new one.
		tabContent.removeAllViews();
		tabContent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
