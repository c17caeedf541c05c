/*
 * Declares a public class with no fields or methods of its own.
 */
package com.brimetec.tchd.domin;

public class CityInfo {
}
