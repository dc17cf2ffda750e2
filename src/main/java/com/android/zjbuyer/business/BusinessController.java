/*
 * Holds the session in static fields that every screen reads and writes through these accessors.
 * The city and position getters fill in defaults lazily, so callers need no null check there. The
 * account and the user's detail stay null until set.
 */
package com.android.zjbuyer.business;

import com.android.zjbuyer.bean.UserDetailedPageBean;
import com.android.zjbuyer.config.Config;
import com.android.zjbuyer.model.CityModel;
import com.android.zjbuyer.model.MyPositionModel;
import com.android.zjbuyer.page.account.UserAcountInfo;

/**
 * The session: the logged-in user (null when logged out), the user's detail, the chosen city and
 * the device's position.
 */
public class BusinessController {

	private static UserAcountInfo mUserAcountInfo;
	private static UserDetailedPageBean mUserDetailedPageBean;
	private static CityModel mCurrentCityModel;
	private static MyPositionModel mMyPositionModel;

	public static UserAcountInfo getUserAcountInfo() {
		return mUserAcountInfo;
	}

	public static void setUserAcountInfo(UserAcountInfo userAcountInfo) {
		mUserAcountInfo = userAcountInfo;
	}

	public static UserDetailedPageBean getmUserDetailedPageBean() {
		return mUserDetailedPageBean;
	}

	public static void setmUserDetailedPageBean(UserDetailedPageBean userDetailedPageBean) {
		mUserDetailedPageBean = userDetailedPageBean;
	}

	/** Never null: the default city until one is chosen. */
	public static CityModel getCurrentCityModel() {
		// The default comes from Config with an empty name, which gives 厦门; passing null to
		// setCurrentCityModel makes the next call rebuild that default.
		if (mCurrentCityModel == null) mCurrentCityModel = Config.getCurrentCityModel("");
		return mCurrentCityModel;
	}

	public static void setCurrentCityModel(CityModel cityModel) {
		mCurrentCityModel = cityModel;
	}

	/** Never null: the centre of 厦门, the default city, until a location fix comes. */
	public static MyPositionModel getMyPositionModel() {
		// The default is built once and then kept, so changes to its fields persist until
		// setMyPositionModel replaces it; passing null brings the default back.
		if (mMyPositionModel == null) {
			mMyPositionModel = new MyPositionModel();
			mMyPositionModel.id = "0";
			mMyPositionModel.cityName = "厦门";
			mMyPositionModel.latitude = "24.479834";
			mMyPositionModel.longitude = "118.089425";
		}
		return mMyPositionModel;
	}

	public static void setMyPositionModel(MyPositionModel myPositionModel) {
		mMyPositionModel = myPositionModel;
	}
}
