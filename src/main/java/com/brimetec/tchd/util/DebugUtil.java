/*
 * Writes an info-level log entry tagged "debug" in the form "title = msg".
 */
package com.brimetec.tchd.util;

import android.util.Log;

public class DebugUtil {
	public static void logMsg(String title,Object msg){
		
		Log.i("debug", title+" = "+msg);
	}
}
