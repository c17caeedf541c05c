/*
 * Stand-in for the AMap map SDK's OfflineMapProvince: a province of the offline map list, with
 * its cities (filled by OfflineMapManager); its size is theirs together.
 */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {

	String provinceName;
	final ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

	public OfflineMapProvince() {
	}

	public String getProvinceName() {
		return provinceName;
	}

	public long getSize() {
		long size = 0;
		for (OfflineMapCity city : cities) {
			size += city.getSize();
		}
		return size;
	}
}
