/*
 * Stand-in for the AMap map SDK's OfflineMapManager: nothing is fetched. The provinces, their
 * cities and sizes are data (stubdata/offlinemap.json). Downloading a province downloads each of
 * its cities: onDownload reports their progress on the main thread up to 100 (status 0 while
 * loading, 4 when done), and then the city counts as downloaded, kept in SharedPreferences until
 * remove forgets it.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Download progress is simulated with posts to the main thread: downloadByProvinceName queues a
 * fresh OfflineMapCity for each city of the province that is neither downloaded nor in progress,
 * and step re-posts itself, adding 20 each time, so a city finishes on its fifth run. remove takes
 * a city off the in-progress list, so its next posted step returns without reporting, and it also
 * forgets a finished city. The downloaded names are copied out of SharedPreferences before any
 * change, because Android forbids modifying the set that getStringSet returns.
 */
public class OfflineMapManager {

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String city);
	}

	private static final int LOADING = 0;
	private static final int SUCCESS = 4;
	private static final int STEP = 20;
	private static final String PREFS = "amap_offline_maps";
	private static final String KEY_DOWNLOADED = "downloaded";

	private final ArrayList<OfflineMapProvince> provinces = loadProvinces();
	private final ArrayList<OfflineMapCity> downloading = new ArrayList<OfflineMapCity>();
	private final SharedPreferences prefs;
	private final OfflineMapDownloadListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		this.listener = listener;
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		return new ArrayList<OfflineMapProvince>(provinces);
	}

	public ArrayList<OfflineMapCity> getDownloadingCityList() {
		return new ArrayList<OfflineMapCity>(downloading);
	}

	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		Set<String> names = downloaded();
		ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapProvince province : provinces) {
			for (OfflineMapCity city : province.cities) {
				if (names.contains(city.getCity())) {
					list.add(new OfflineMapCity(city.getCity(), city.getSize(), 100));
				}
			}
		}
		return list;
	}

	public void downloadByProvinceName(String name) throws AMapException {
		OfflineMapProvince province = null;
		for (OfflineMapProvince p : provinces) {
			if (p.getProvinceName().equals(name)) {
				province = p;
			}
		}
		if (province == null) {
			throw new AMapException("没有该省份的离线地图: " + name);
		}
		Set<String> names = downloaded();
		for (OfflineMapCity city : province.cities) {
			if (!names.contains(city.getCity()) && findDownloading(city.getCity()) == null) {
				OfflineMapCity load = new OfflineMapCity(city.getCity(), city.getSize(), 0);
				downloading.add(load);
				step(load);
			}
		}
	}

	public void remove(String city) {
		OfflineMapCity load = findDownloading(city);
		if (load != null) {
			downloading.remove(load);
		}
		Set<String> names = downloaded();
		if (names.remove(city)) {
			prefs.edit().putStringSet(KEY_DOWNLOADED, names).commit();
		}
	}

	/** Reports the next part of a city's download, until it is whole or removed. */
	private void step(final OfflineMapCity city) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!downloading.contains(city)) {
					return;
				}
				city.completeCode = Math.min(100, city.completeCode + STEP);
				if (city.completeCode < 100) {
					listener.onDownload(LOADING, city.completeCode, city.getCity());
					step(city);
					return;
				}
				downloading.remove(city);
				Set<String> names = downloaded();
				names.add(city.getCity());
				prefs.edit().putStringSet(KEY_DOWNLOADED, names).commit();
				listener.onDownload(SUCCESS, 100, city.getCity());
			}
		});
	}

	private OfflineMapCity findDownloading(String name) {
		for (OfflineMapCity city : downloading) {
			if (city.getCity().equals(name)) {
				return city;
			}
		}
		return null;
	}

	private Set<String> downloaded() {
		return new HashSet<String>(prefs.getStringSet(KEY_DOWNLOADED, new HashSet<String>()));
	}

	private static ArrayList<OfflineMapProvince> loadProvinces() {
		ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
		JSONArray array = JSON.parseArray(read("/stubdata/offlinemap.json"));
		for (int i = 0; i < array.size(); i++) {
			JSONObject item = array.getJSONObject(i);
			OfflineMapProvince province = new OfflineMapProvince();
			province.provinceName = item.getString("province");
			JSONArray cities = item.getJSONArray("cities");
			for (int j = 0; j < cities.size(); j++) {
				JSONObject city = cities.getJSONObject(j);
				province.cities.add(new OfflineMapCity(city.getString("city"), city.getLongValue("size"), 0));
			}
			list.add(province);
		}
		return list;
	}

	private static String read(String path) {
		try (InputStream in = OfflineMapManager.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
