/*
 * Reads the screen width in pixels once, in the constructor, from the activity's default display;
 * the value is not refreshed afterwards.
 */
package com.brimetec.tchd.domin;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenInfo {
	private int width;

	public ScreenInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm in place, and only widthPixels is kept.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	public int getWidth() {
		return width;
	}
}
