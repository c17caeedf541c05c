/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: hands location requests on to
 * Android's own LocationManager ("lbs" is its network provider) and each fix back as an
 * AMapLocation, on the main thread. A minTime of -1 asks for a single fix. The last fix that the
 * device already knows is handed on at once.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		final String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		final LocationListener handOn = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		listeners.put(listener, handOn);
		final Location last = manager.getLastKnownLocation(name);
		if (last != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listeners.get(listener) == handOn) {
						handOn.onLocationChanged(last);
					}
				}
			});
			if (minTime == -1) {
				return;
			}
		}
		if (minTime == -1) {
			manager.requestSingleUpdate(name, handOn, Looper.getMainLooper());
		} else {
			manager.requestLocationUpdates(name, minTime, minDistance, handOn, Looper.getMainLooper());
		}
	}

	/** GPS is not asked for apart from the provider named in requestLocationData. */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener handOn = listeners.remove(listener);
		if (handOn != null) {
			manager.removeUpdates(handOn);
		}
	}

	public void destroy() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners.keySet())) {
			removeUpdates(listener);
		}
	}

	public void destory() {
		destroy();
	}
}
