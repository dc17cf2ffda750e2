/*
 * Sets up the about screen's title bar with a back button and a hidden right button. Both the back
 * button and the share row go through onClick, which ignores taps that come too quickly after the
 * last one.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zjbuyer.R;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.SNSShareUtils;

/**
 * About the app; its share row opens the share menu.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_about_layout);
		ImageView top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_left_btn.setOnClickListener(this);
		((TextView) findViewById(R.id.top_bar_tv)).setText(R.string.buyer_info_item_about);
		// INVISIBLE rather than GONE keeps the button's space in the bar.
		findViewById(R.id.top_bar_right_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.share_item_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (CheckDoubleClick.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.share_item_view:
			SNSShareUtils shareUtils = new SNSShareUtils();
			// Only a title is supplied; the other two share parameters are null.
			shareUtils.setShareContentParams(null, SNSShareUtils.getDefaultTitle(), null);
			shareUtils.showShare(this);
			break;
		}
	}
}
