/*
 * Supplies wheel items as strings, with their count and maximum length.
 */
package com.brimetec.tchd.adapter;

public interface WheelAdapter {

	int getMaximumLength();

	int getItemsCount();

	String getItem(int index);

}
