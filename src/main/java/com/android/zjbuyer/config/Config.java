/*
 * Builds city models from three parallel arrays, where one index gives a city's name, pinyin and
 * id. The init methods fill the shared public lists, and getCurrentCityModel looks a city up by
 * name prefix.
 */
package com.android.zjbuyer.config;

import android.text.TextUtils;

import com.android.zjbuyer.model.CityModel;

import java.util.ArrayList;

/**
 * The cities the app serves. Each init method refills its list in place, as BetaDataUtils does.
 * cityId is the server's id of the city.
 */
public class Config {

	// 热门城市
	public static ArrayList<CityModel> cityModels = new ArrayList<CityModel>();
	// 注册可选的城市
	public static ArrayList<CityModel> cityModelsForRegister = new ArrayList<CityModel>();

	private static final String[] CITY_NAMES = { "厦门", "福州", "泉州", "漳州", "上海", "北京" };
	private static final String[] CITY_NAMES_PY = { "xiamen", "fuzhou", "quanzhou", "zhangzhou", "shanghai", "beijing" };
	/**
	 * Index i in all three arrays is the same city, so the arrays must keep the same length and
	 * order.
	 */
	private static final int[] CITY_IDS = { 350200, 350100, 350500, 350600, 310100, 110100 };

	public static ArrayList<CityModel> initCityModelsDatas() {
		fill(cityModels);
		return cityModels;
	}

	public static ArrayList<CityModel> initCityModelsDatasForRegister() {
		fill(cityModelsForRegister);
		return cityModelsForRegister;
	}

	/**
	 * The city of that name ("厦门" or "厦门市"); an empty or unknown name gives the default city, 厦门.
	 */
	public static CityModel getCurrentCityModel(String cityName) {
		int found = 0;
		if (!TextUtils.isEmpty(cityName)) {
			for (int i = 0; i < CITY_NAMES.length; i++) {
				// Matching is by prefix, so "福州市" finds 福州 at index 1; the loop does not stop, so
				// the last matching index is taken.
				if (cityName.startsWith(CITY_NAMES[i])) found = i;
			}
		}
		return newCityModel(found);
	}

	private static void fill(ArrayList<CityModel> list) {
		// Clearing first keeps repeated calls from adding the cities twice.
		list.clear();
		for (int i = 0; i < CITY_NAMES.length; i++) {
			list.add(newCityModel(i));
		}
	}

	private static CityModel newCityModel(int index) {
		CityModel city = new CityModel();
		city.cityName = CITY_NAMES[index];
		city.cityId = CITY_IDS[index];
		city.cityNamePY = CITY_NAMES_PY[index];
		city.cityNameEN = CITY_NAMES_PY[index];
		// This is the first pinyin letter in upper case; for example, "xiamen" gives "X".
		// cityNameEN reuses the pinyin.
		city.firstLetter = CITY_NAMES_PY[index].substring(0, 1).toUpperCase();
		return city;
	}
}
