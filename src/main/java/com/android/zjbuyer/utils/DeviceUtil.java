/*
 * Static helpers that read device facts from the Android platform: model, SDK level, storage
 * state, network, installed packages and resolvable intents. They also convert dp to pixels, show
 * or hide a view and format a date. No state is shared. getPixelFromDip(float, Context) and
 * isIntentAvailable(Context, String) simply delegate to their sibling overloads.
 */
package com.android.zjbuyer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DeviceUtil {

	/**
	 * 获取设备型号
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		// Build.MODEL is mapped from null to an empty string, so callers can use the result
		// without a null check.
		String deviceModel = Build.MODEL;
		if (deviceModel == null) {
			deviceModel = "";
		}
		return deviceModel;
	}

	/**
	 * sdk版本
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getSDKVersion() {
		// Returns the deprecated string form of the SDK level; getSDKVersionInt gives the same
		// level as an int.
		return Build.VERSION.SDK;
	}

	/**
	 * sdk版本
	 * 
	 * @return
	 */
	public static int getSDKVersionInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 是否有sd卡
	 * 
	 * @return
	 */
	public static boolean isSdCardExist() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only yields false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取屏幕尺寸
	 * 
	 * @return int[widthPixels,heightPixels]
	 */
	public static int[] getScreenSize(DisplayMetrics dm) {
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/*
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 */
	public static int getPixelFromDip(DisplayMetrics dm, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, dm) + 0.5f);
	}

	/**
	 * 当前是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result stays false when the service is missing or no network is active; it checks
		// isAvailable, not whether a connection is established.
		if (connectMgr != null) {
			NetworkInfo nwInfo = connectMgr.getActiveNetworkInfo();
			if (nwInfo != null && nwInfo.isAvailable()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断指定的app是否安装
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean result = false;
		if (context != null) {
			try {
				// getPackageInfo throws NameNotFoundException for an absent package, which leaves
				// the result false; a null context also yields false.
				context.getPackageManager().getPackageInfo(packageName, 0);
				result = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return result;

	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Looks up a fixed package name rather than the caller's own package, and returns 0
			// when that package is not installed.
			versionCode = context.getPackageManager().getPackageInfo(
					"com.android.purchase", 0).versionCode; // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 是否有Intent可用
	 * 
	 * @param action
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		return isIntentAvailable(context, new Intent(action));
	}

	/**
	 * 是否有Intent可用
	 * 
	 * @param intent
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		boolean result = false;
		if (context != null) {
			if (intent != null) {
				final PackageManager pkgManager = context.getPackageManager();
				if (pkgManager != null) {
					// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT,
					// which are the ones an implicit startActivity could launch.
					List<ResolveInfo> list = pkgManager
							.queryIntentActivities(intent,
									PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取px getPixelFromDip
	 * 
	 * @param dp
	 * @param context
	 * @return
	 */
	public static int getPixelFromDip(float dp, Context context) {
		return getPixelFromDip(context.getResources().getDisplayMetrics(), dp);
	}

	/**
	 * 显示或隐藏View
	 * 
	 * @param view
	 * @param isShow
	 */
	public static void showOrHidenView(View view, boolean isShow) {
		if (view != null) {
			if (isShow) {
				view.setVisibility(View.VISIBLE);
			} else {
				// GONE also removes the view from layout, unlike INVISIBLE.
				view.setVisibility(View.GONE);
			}
		}
	}

	public static final String TIMEZONE_CN = "Asia/Shanghai";
	public static final String SIMPLEFORMATTYPESTRING10 = "yyyy\u5e74M\u6708d\u65e5";

	/**
	 * 按中国时区格式化日期
	 * 
	 * @param calendar
	 * @return
	 */
	public static String getCalendarStrBySimpleDateFormat(Calendar calendar) {
		String str = "";
		if (calendar != null) {
			// A new formatter is made on each call, so no SimpleDateFormat, which is not
			// thread-safe, is shared; the single M and d print month and day without leading
			// zeros.
			SimpleDateFormat sdf = new SimpleDateFormat(
					SIMPLEFORMATTYPESTRING10);
			// Fixing the zone means the printed day can differ from the calendar's own zone near
			// midnight.
			sdf.setTimeZone(TimeZone.getTimeZone(TIMEZONE_CN));
			str = sdf.format(calendar.getTime());
		}

		return str;
	}

}
