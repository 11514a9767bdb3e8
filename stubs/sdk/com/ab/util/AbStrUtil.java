// Stand-in for the AndBase library's string helpers (com.ab.util).
package com.ab.util;

public class AbStrUtil {

	// True for null and for text that is only blanks
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
