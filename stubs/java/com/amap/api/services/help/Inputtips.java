/*
 * Stand-in for the AMap search SDK's Inputtips: no web service is asked. The tips for a keyword
 * are the places of the stand-in's data (core.Places) whose name or district holds it, none for
 * an empty keyword; they arrive on the main thread with rCode 0.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		final List<Tip> tips = new ArrayList<Tip>();
		if (keyword != null && keyword.trim().length() > 0) {
			String key = keyword.trim();
			for (Places.Place place : Places.all()) {
				if (place.name.contains(key) || place.district.contains(key)) {
					tips.add(new Tip(place.name, place.district));
				}
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}
}
