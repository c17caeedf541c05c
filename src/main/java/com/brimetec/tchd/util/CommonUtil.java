/*
 * Checks whether a string is an 11-digit mainland mobile number by a full-string regex match; null
 * gives false.
 */
package com.brimetec.tchd.util;

import java.util.regex.Pattern;

public class CommonUtil {

	/** 大陆手机号：11位，13x、14x、15x、16x、17x、18x、19x号段 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 判断是否为运营商的手机号码
	 * @param phone
	 * @return
	 */
	public static boolean getOperator(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}
}
