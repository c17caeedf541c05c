/*
 * Converts between millisecond timestamps and text in fixed patterns, using a new SimpleDateFormat
 * per call in the device's default time zone. It also computes a deadline a given number of hours
 * after a departure time, or after now.
 */
package com.brimetec.tchd.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化。服务器的时间（add_time、go_time等）都是毫秒时间戳字符串。
 */
public class TimeUtil {

	private static final String YMD = "yyyy-MM-dd";
	private static final String MD = "MM-dd";
	private static final String YMDHM = "yyyy-MM-dd HH:mm";
	/**
	 * A long, so that hours * HOUR is computed in long arithmetic.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	/** 毫秒时间戳 -> yyyy-MM-dd */
	public static String getYMDTime(String time) {
		return format(time, YMD);
	}

	/** 毫秒时间戳 -> MM-dd */
	public static String getMDTime(String time) {
		return format(time, MD);
	}

	/** 毫秒时间戳 -> yyyy-MM-dd HH:mm */
	public static String getTime(long time) {
		return new SimpleDateFormat(YMDHM).format(new Date(time));
	}

	/** yyyy-MM-dd HH:mm -> 毫秒时间戳，格式不对时为0 */
	public static long getTimeStamp(String time) {
		try {
			return new SimpleDateFormat(YMDHM).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable text, such as a value with no minutes, gives 0 instead of throwing.
			return 0;
		}
	}

	/**
	 * 出发时间（yyyy-MM-dd HH:mm）加上有效小时数后的截止时间
	 */
	public static String getCloseTime(String goTime, int hours) {
		try {
			long go = new SimpleDateFormat(YMDHM).parse(goTime).getTime();
			// Example: a departure at 10:00 with hours 3 gives 13:00 the same day.
			return getTime(go + hours * HOUR);
		} catch (ParseException e) {
			// An unparseable departure time falls back to counting from now.
			return getCloseTime2(hours);
		}
	}

	/**
	 * 从现在起加上有效小时数后的截止时间
	 */
	public static String getCloseTime2(int hours) {
		return getTime(System.currentTimeMillis() + hours * HOUR);
	}

	private static String format(String time, String pattern) {
		if (time == null || time.length() == 0) {
			return "";
		}
		// Only null or empty text gives ""; non-numeric text throws NumberFormatException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time)));
	}
}
