/*
 * Stand-in for the AMap map SDK's OfflineMapCity: a city's offline map, its size in bytes and
 * how much of it is downloaded (0 to 100).
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

	private final String city;
	private final long size;
	int completeCode;

	OfflineMapCity(String city, long size, int completeCode) {
		this.city = city;
		this.size = size;
		this.completeCode = completeCode;
	}

	public String getCity() {
		return city;
	}

	public long getSize() {
		return size;
	}

	public int getcompleteCode() {
		return completeCode;
	}
}
