/*
 * Null-or-empty string test; a string of only whitespace counts as non-empty.
 */
package cn.com.tortalix.ecare.update.utils;

public class TextUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}

}
