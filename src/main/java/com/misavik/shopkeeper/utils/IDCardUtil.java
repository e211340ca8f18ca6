/*
 * Validation of mobile numbers and ID card numbers.
 */
package com.misavik.shopkeeper.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class IDCardUtil {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 手机号码正确时返回 "YES"，否则返回要提示的信息
	 */
	public static String isMobileNO(String mobile) {
		// Length is checked first, so a wrong-length number gets the length message, not the
		// format one.
		if (mobile == null || mobile.length() != 11) {
			return "手机号码应为11位数字";
		}
		if (!mobile.matches("1[3-9]\\d{9}")) {
			return "请输入正确的手机号码";
		}
		return "YES";
	}

	/**
	 * 校验身份证号：18位（含校验码）或15位旧号码，出生日期须有效
	 */
	public static boolean isIdCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		if (idCard.matches("\\d{15}")) {
			// Old 15-digit numbers hold a two-digit year at positions 6 to 11, taken as 19xx.
			return isDate("19" + idCard.substring(6, 12));
		}
		if (!idCard.matches("\\d{17}[0-9Xx]") || !isDate(idCard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted digit sum mod 11 indexes CHECK_CODES; a remainder of 2 requires X, matched
		// case-insensitively.
		return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient, so month 13 or February 30 fails instead of rolling over.
		format.setLenient(false);
		try {
			format.parse(yyyyMMdd);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
