/*
 * Stand-in for the AMap search SDK's GeocodeSearch: no web service is asked. Geocoding finds the
 * place of the stand-in's data (core.Places) that an address names; reverse geocoding names the
 * place nearest to a point, as 重庆市 + district + name, with the city code 023. Answers arrive
 * on the main thread with rCode 0.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		Places.Place place = Places.find(query.getLocationName());
		if (place != null) {
			addresses.add(new GeocodeAddress(place.point));
		}
		final GeocodeResult result = new GeocodeResult(addresses);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, 0);
				}
			}
		});
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		Places.Place place = Places.nearest(query.getPoint());
		final RegeocodeResult result = new RegeocodeResult(
				new RegeocodeAddress(place.getFormatAddress(), Places.CITY_CODE));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
