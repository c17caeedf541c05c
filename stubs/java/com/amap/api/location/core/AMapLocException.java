/*
 * Stand-in for the AMap location SDK's AMapLocException: the error state of a fix; code 0 means
 * the fix is good.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
