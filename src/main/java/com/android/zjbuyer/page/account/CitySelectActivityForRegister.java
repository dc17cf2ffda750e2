/*
 * Shows the registration city choices in a grid three to a row and returns the tapped city to the
 * caller. onCreate loads the list from Config and sets up the top bar. It then adds the grid built
 * by getHotCityListView to the root layout. A city tap sets RESULT_OK with the CityModel under
 * "city_model" and finishes. The back button finishes without setting a result.
 */
package com.android.zjbuyer.page.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.config.Config;
import com.android.zjbuyer.model.CityModel;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.WindowWrapper;

import java.util.ArrayList;

public class CitySelectActivityForRegister extends Activity implements
		View.OnClickListener {
	
	private LayoutInflater inflater;
	private LinearLayout hot_city_list_root_view;
	private ArrayList<CityModel> mHotCityList = new ArrayList<CityModel>();
	
	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list and the inflater must both be set before getHotCityListView runs at the end of
		// onCreate, because it reads both.
		mHotCityList = Config.initCityModelsDatasForRegister();
		inflater = getLayoutInflater();
		setContentView(R.layout.city_select_for_register_layout);

		top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		top_bar_tv.setText(R.string.city_select_title);

		hot_city_list_root_view = (LinearLayout) findViewById(R.id.hot_city_list_root_view);
		hot_city_list_root_view.addView(getHotCityListView());
	}

	private View getHotCityListView() {
		// Rows are the ceiling of size / step. For example, 7 cities give 7 / 3 = 2 with remainder
		// 1, so 3 rows. An empty list gives 0 rows and an empty container.
		int step = 3;
		int rows = 0;
		if(mHotCityList.size()%step==0){
			rows = mHotCityList.size()/step;
		}else{
			rows = mHotCityList.size()/step+1;
		}
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < rows; i++) {
			View child = inflater.inflate(
					R.layout.city_select_item_special_layout, null);
			// Padding is 10dp left and top and 40dp right. The 10dp bottom padding is added only
			// on the last row, so rows stack with no gap between them.
			child.setPadding(DeviceUtil.getPixelFromDip(10,
					CitySelectActivityForRegister.this), DeviceUtil
					.getPixelFromDip(10, CitySelectActivityForRegister.this),
					DeviceUtil.getPixelFromDip(40,
							CitySelectActivityForRegister.this),
					(i == rows - 1 ? DeviceUtil.getPixelFromDip(10,
							CitySelectActivityForRegister.this) : 0));
			for (int j = 0; j < step; j++) {
				// the three city text views have consecutive ids
				TextView cityInfo1 = (TextView) child.findViewById(R.id.city_info1 + j);
				// Maps row i and column j to the flat list position. With 7 cities, index 6 lands
				// at row 2, column 0.
				int index = i * step + j;
				if (index < mHotCityList.size()) {
					final CityModel model = mHotCityList.get(index);
					String cityName = model.cityName;
					if (cityInfo1 != null) {
						cityInfo1.setText(cityName);
						cityInfo1.setTag(model);
						cityInfo1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A tap that follows another too quickly is ignored. Without
								// network the user gets a toast and stays on this screen.
								if (!CheckDoubleClick.isFastDoubleClick()) {
									if (!DeviceUtil.isNetworkAvailable(CitySelectActivityForRegister.this)) {
										WindowWrapper
												.getInstance()
												.showText(
														CitySelectActivityForRegister.this,
														R.string.no_network,
														Toast.LENGTH_LONG);
									} else {
										Intent intent = new Intent();
										intent.putExtra("city_model", model);
										setResult(RESULT_OK, intent);
										finish();
									}
								}
							}
						});
					}
				} else {
					// Cells past the end of the list, such as indexes 7 and 8 of a 7-city list,
					// become INVISIBLE rather than GONE, so the filled cells keep their column
					// positions.
					if (cityInfo1 != null) {
						cityInfo1.setVisibility(View.INVISIBLE);
					}
				}
			}
			ll.addView(child);
		}
		return ll;
	}

	@Override
	public void onClick(View v) {
		if (!CheckDoubleClick.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.top_bar_left_btn:
				finish();
				break;

			default:
				break;
			}
		}
	}

}
