/*
 * Lets the user pick a city from a fixed hot-city list laid out in rows of three, with the current
 * city shown above it. onCreate loads the list from Config, builds the grid, and then opens the
 * database in initDb; the city listeners use db only when tapped, after onCreate has finished. A
 * tap that is not a fast double click, and happens while the network is available, saves the model
 * with id "0" and returns it under "city_model" with RESULT_OK before finishing. The top bar back
 * button just finishes with no result.
 */
package com.android.zjbuyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.config.Config;
import com.android.zjbuyer.model.CityModel;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class CitySelectActivity extends Activity implements View.OnClickListener {

	private LayoutInflater inflater;

	private TextView current_city_tv;

	private LinearLayout hot_city_list_root_view;

	private ArrayList<CityModel> mHotCityList = new ArrayList<CityModel>();

	private ImageView top_bar_left_btn = null;

	private TextView top_bar_tv = null;

	// 操作设置记录选择城市的DB
	private DbUtils db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the list created at the field, so the grid is always built from Config's data.
		mHotCityList = Config.initCityModelsDatas();

		inflater = getLayoutInflater();
		setContentView(R.layout.city_select_layout);

		top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(CitySelectActivity.this);
		top_bar_left_btn.setVisibility(View.VISIBLE);

		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		top_bar_tv.setText(R.string.city_select_title);

		current_city_tv = (TextView) findViewById(R.id.current_city_tv);
		CityModel currentCityModel = BusinessController.getCurrentCityModel();

		current_city_tv.setText(currentCityModel.cityName);
		hot_city_list_root_view = (LinearLayout) findViewById(R.id.hot_city_list_root_view);
		hot_city_list_root_view.addView(getHotCityListView());

		initDb();
	}

	/** 初始化数据库 */
	private void initDb() {
		db = DbUtils.create(this);
		db.configAllowTransaction(true);
		db.configDebug(true);
	}

	private View getHotCityListView() {
		// Ceiling division by three: 7 cities give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, while 6
		// cities give 2 rows.
		int itemCount = mHotCityList.size() % 3 == 0 ? mHotCityList.size() / 3 : mHotCityList.size() / 3 + 1;

		LinearLayout ll = new LinearLayout(CitySelectActivity.this);
		ll.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < itemCount; i++) {

			View itemView = inflater.inflate(R.layout.city_select_item_special_layout, null);
			itemView.setPadding(DeviceUtil.getPixelFromDip(10, CitySelectActivity.this), DeviceUtil.getPixelFromDip(10, CitySelectActivity.this), DeviceUtil.getPixelFromDip(40, CitySelectActivity.this),
					(i == itemCount - 1) ? DeviceUtil.getPixelFromDip(10, CitySelectActivity.this) : 0);

			for (int j = 0; j < 3; j++) {
				// Assumes the ids city_info1 and the two after it are consecutive; a slot not
				// found comes back null and is skipped.
				TextView cityInfo1 = (TextView) itemView.findViewById(R.id.city_info1 + j);
				// Slot j of row i maps to city i * 3 + j, so row 2, slot 1 is city 7.
				if (i * 3 + j < mHotCityList.size()) {
					final CityModel model = mHotCityList.get(i * 3 + j);
					String cityName = model.cityName;
					if (cityInfo1 != null) {
						cityInfo1.setText(cityName);
						cityInfo1.setTag(model);
						cityInfo1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (!CheckDoubleClick.isFastDoubleClick()) {
									if (!DeviceUtil.isNetworkAvailable(CitySelectActivity.this)) {
										WindowWrapper.getInstance().showText(CitySelectActivity.this, R.string.no_network, Toast.LENGTH_LONG);
									} else {

										try {
											// Every selection is saved under the same id "0".
											model.id = "0";
											db.saveOrUpdate(model);
										} catch (DbException e) {
											// A failed save is only logged; the chosen city is
											// still returned to the caller.
											e.printStackTrace();
										}
										Intent intent = new Intent();
										intent.putExtra("city_model", model);
										setResult(RESULT_OK, intent);
										CitySelectActivity.this.finish();
									}
								}
							}
						});
					}
				} else {
					if (cityInfo1 != null) {
						// INVISIBLE rather than GONE keeps the unused slots' space, so the last
						// row's cities stay aligned with the columns above.
						cityInfo1.setVisibility(View.INVISIBLE);
					}
				}
			}

			ll.addView(itemView);
		}

		return ll;
	}

	@Override
	public void onClick(View view) {
		// Fast repeated taps are ignored.
		if (!CheckDoubleClick.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.top_bar_left_btn:
				finish();
				break;
			default:
				break;
			}
		}

	}

}
