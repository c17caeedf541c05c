/*
 * Part of the stand-in for the AMap search SDK (no such class in the SDK): the places that its
 * searches know, a few dozen of 重庆市 with their districts and coordinates, read from
 * stubdata/places.json.
 */
package com.amap.api.services.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Places {

	public static final String CITY = "重庆市";
	public static final String CITY_CODE = "023";

	public static class Place {
		public final String name;
		public final String district;
		public final LatLonPoint point;

		Place(String name, String district, LatLonPoint point) {
			this.name = name;
			this.district = district;
			this.point = point;
		}

		public String getFormatAddress() {
			return CITY + district + name;
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			JSONArray array = JSON.parseArray(read("/stubdata/places.json"));
			for (int i = 0; i < array.size(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new Place(item.getString("name"), item.getString("district"),
						new LatLonPoint(item.getDoubleValue("lat"), item.getDoubleValue("lon"))));
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/**
	 * The place that an address names: its district and name, or its name alone, with or without
	 * the city before them; else the place with the longest name that the address holds. Null
	 * when none.
	 */
	public static Place find(String address) {
		if (address == null) {
			return null;
		}
		String text = address.trim();
		if (text.startsWith(CITY)) {
			text = text.substring(CITY.length());
		}
		Place best = null;
		for (Place place : all()) {
			if (text.equals(place.district + place.name) || text.equals(place.name)) {
				return place;
			}
			if (text.contains(place.name) && (best == null || place.name.length() > best.name.length())) {
				best = place;
			}
		}
		return best;
	}

	/** The place nearest to a point. */
	public static Place nearest(LatLonPoint point) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place place : all()) {
			double dLat = place.point.getLatitude() - point.getLatitude();
			double dLon = (place.point.getLongitude() - point.getLongitude())
					* Math.cos(Math.toRadians(point.getLatitude()));
			double distance = dLat * dLat + dLon * dLon;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = place;
			}
		}
		return best;
	}

	private static String read(String path) {
		try (InputStream in = Places.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
