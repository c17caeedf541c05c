/*
 * Stand-in for the AMap location SDK's AMapLocationListener: hears the fixes that
 * LocationManagerProxy hands on.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
