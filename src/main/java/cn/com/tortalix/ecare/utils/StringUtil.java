/*
 * Null-safe string checks, and a match for 11-digit mobile numbers.
 */
package cn.com.tortalix.ecare.utils;

import java.util.regex.Pattern;

/**
 * 字符串判断
 */
public class StringUtil {

	/**
	 * 1, then 3-9, then nine digits: "13812345678" matches, "12812345678" does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** null或空串 */
	public static boolean isEmpty(String str) {
		// A string of spaces counts as not empty.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 可为null的相等判断 */
	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** 11位手机号 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}
}
