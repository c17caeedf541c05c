/*
 * Strictly checks that a whole string parses as a date in a given SimpleDateFormat pattern.
 */
package com.brimetec.tchd.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/**
	 * 判断整段文字是否为该格式的日期
	 * @param text
	 * @param pattern 例如 yyyy-MM-dd HH:mm
	 * @return
	 */
	public static boolean isDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// The index check rejects trailing text: with pattern yyyy-MM-dd HH:mm, "2020-01-01
		// 10:00x" parses but stops before x, so the result is false.
		return format.parse(text, position) != null && position.getIndex() == text.length();
	}
}
