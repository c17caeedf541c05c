/*
 * Stand-in for the AMap search SDK's AMapException: a refused search request.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
}
