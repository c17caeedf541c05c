/*
 * Stand-in for the AMap 2D map SDK's CameraPosition: where the map looks (its centre) and how
 * near.
 */
package com.amap.api.maps2d.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
