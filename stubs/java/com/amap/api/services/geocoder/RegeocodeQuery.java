/*
 * Stand-in for the AMap search SDK's RegeocodeQuery: a point to name, the radius in metres to
 * look in and the type of its coordinates.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;

	/** The stand-in names the nearest place it knows, whatever the radius and type. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
