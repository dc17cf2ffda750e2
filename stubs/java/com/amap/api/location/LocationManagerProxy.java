// Stand-in for the AMap location SDK (not served by any registry): takes the platform
// LocationManager's last known fix ("lbs" is the network provider, GPS when enabled) and the city
// from android.location.Geocoder; with no fix the error code is not 0.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationManagerProxy {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * Answers only once in this stub and ignores minTime and minDistance, unlike the AMap SDK,
	 * which keeps reporting at that interval until removeUpdates.
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) listener.onLocationChanged(locate(provider));
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
	}

	/**
	 * Reads the platform's last known location in this stub rather than asking the AMap service
	 * for a new fix.
	 */
	private AMapLocation locate(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		providers.add("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider);
		if (gpsEnable) providers.add(LocationManager.GPS_PROVIDER);
		Location fix = null;
		for (String name : providers) {
			if (fix == null && manager.getProviders(true).contains(name)) fix = manager.getLastKnownLocation(name);
		}
		if (fix == null) {
			AMapLocation none = new AMapLocation(provider);
			none.setAMapException(new AMapLocException(AMapLocException.ERROR_CODE_FAILURE_LOCATION, "no fix"));
			return none;
		}
		AMapLocation location = new AMapLocation(fix);
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA)
					.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) location.setCity(addresses.get(0).getLocality());
		} catch (IOException e) {
			location.setCity(null);
		}
		return location;
	}
}
