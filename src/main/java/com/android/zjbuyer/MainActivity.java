package com.android.zjbuyer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * The main screen: the map home and the buyer list as tabs, switched by the bottom bar.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private static final String TAB_HOME = "home";
	private static final String TAB_BUYER = "buyer";

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME)
				.setContent(new Intent(this, HomePageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_BUYER).setIndicator(TAB_BUYER)
				.setContent(new Intent(this, BuyerListActivity.class)));
		((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		tabHost.setCurrentTabByTag(checkedId == R.id.radio_button1 ? TAB_BUYER : TAB_HOME);
	}
}
