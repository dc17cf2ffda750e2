/*
 * Reads the drive path last computed by the AMapNavi singleton and writes its start and end
 * points, as their toString text, into two labels.
 */
package com.android.zjbuyer.navi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.android.zjbuyer.R;

/**
 * Shows the start and the end of the drive route that AMapNavi has just computed.
 */
public class SimpleNaviActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplenavi);
		AMapNaviPath path = AMapNavi.getInstance(this).getNaviPath();
		// With no computed path, the labels keep whatever text the layout gives them.
		if (path != null) {
			((TextView) findViewById(R.id.gps_start_position_textview)).setText(path.getStartPoint().toString());
			((TextView) findViewById(R.id.gps_end_position_textview)).setText(path.getEndPoint().toString());
		}
	}
}
