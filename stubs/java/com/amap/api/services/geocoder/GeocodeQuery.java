/*
 * Stand-in for the AMap search SDK's GeocodeQuery: an address to find, and its city.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	private final String locationName;

	/** The stand-in knows one city only, so city is not needed. */
	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}

	public String getLocationName() {
		return locationName;
	}
}
