/*
 * Stand-in for the AMap 2D map SDK's BitmapDescriptor: the image of a marker, a drawable
 * resource of the app.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource the marker view shows (used by the stand-in's AMap). */
	public int getResourceId() {
		return resourceId;
	}
}
