/*
 * Stand-in for the AMap map SDK's AMapException: a refused map request, such as an offline map
 * asked for by a province name that does not exist.
 */
package com.amap.api.maps;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}
}
