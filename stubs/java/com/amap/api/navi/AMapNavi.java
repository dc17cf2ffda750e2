// Stand-in for the AMap navigation SDK (not served by any registry): a drive route is the straight
// start-to-end pair; success or failure (an empty list) goes to the listeners on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;
	public static final int CALCULATE_ERROR = 2;

	private static AMapNavi instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath naviPath;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) instance = new AMapNavi();
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/**
	 * Plans no real route in this stub, unlike AMap: wayPoints and strategy are ignored, and the
	 * path is just the last start point and the last end point.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		final boolean ok = from != null && !from.isEmpty() && to != null && !to.isEmpty();
		if (ok) naviPath = new AMapNaviPath(from.get(from.size() - 1), to.get(to.size() - 1));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					if (ok) listener.onCalculateRouteSuccess();
					else listener.onCalculateRouteFailure(CALCULATE_ERROR);
				}
			}
		});
		return ok;
	}
}
