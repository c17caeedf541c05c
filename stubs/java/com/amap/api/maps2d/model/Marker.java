/*
 * Stand-in for the AMap 2D map SDK's Marker: a marker that AMap.addMarker placed on the map. The
 * stand-in shows no info window, so hideInfoWindow has nothing to hide.
 */
package com.amap.api.maps2d.model;

public class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void hideInfoWindow() {
	}
}
