/*
 * Validates the ID number stored in the instance, checking length, then characters, then birth
 * date and, for 18-digit numbers, the check character. isCorrect returns the code of the first
 * check that fails.
 */
package com.brimetec.tchd.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 大陆身份证号码校验：18位（末位为ISO 7064 MOD 11-2校验码）和旧的15位
 */
public class IdcardUtils {

	/** 号码正确 */
	public static final int CORRECT = 0;
	/** 位数不是15或18 */
	public static final int ERROR_LENGTH = 1;
	/** 含有不该有的字符 */
	public static final int ERROR_CHAR = 2;
	/** 出生日期不存在 */
	public static final int ERROR_BIRTHDAY = 3;
	/** 校验码不对 */
	public static final int ERROR_CHECK_CODE = 4;

	/**
	 * Weights for the first 17 digits. CHECK_CODE is indexed by the weighted sum modulo 11.
	 */
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	private String idcard;

	public IdcardUtils(String idcard) {
		// Trimmed and upper-cased, so a lowercase x still matches the X check character.
		this.idcard = idcard == null ? null : idcard.trim().toUpperCase();
	}

	/**
	 * @return 0为正确，否则为错误类型
	 */
	public int isCorrect() {
		if (idcard == null || (idcard.length() != 15 && idcard.length() != 18)) {
			return ERROR_LENGTH;
		}
		if (idcard.length() == 15) {
			if (!idcard.matches("\\d{15}")) {
				return ERROR_CHAR;
			}
			// 15-digit numbers hold a two-digit year at positions 6 to 11; prefixing 19 turns
			// 800101 into 19800101.
			return isBirthday("19" + idcard.substring(6, 12)) ? CORRECT : ERROR_BIRTHDAY;
		}
		if (!idcard.matches("\\d{17}[\\dX]")) {
			return ERROR_CHAR;
		}
		if (!isBirthday(idcard.substring(6, 14))) {
			return ERROR_BIRTHDAY;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Only indexes 0 to 16 are summed, and the earlier regex guarantees they are digits;
			// the 18th character is compared, not summed.
			sum += (idcard.charAt(i) - '0') * WEIGHT[i];
		}
		return CHECK_CODE[sum % 11] == idcard.charAt(17) ? CORRECT : ERROR_CHECK_CODE;
	}

	/** yyyyMMdd是否为一个已经过去的真实日期 */
	private boolean isBirthday(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects 19990230 instead of rolling it over into March.
		format.setLenient(false);
		Date date = format.parse(text, new ParsePosition(0));
		// This parse returns null on failure instead of throwing; dates in the future also fail.
		return date != null && !date.after(new Date());
	}
}
