/*
 * Shared message strings for the empty and no-session cases.
 */
package cn.com.tortalix.ecare.utils;

public class MSGUtils {

	public static final String EMPTY = "empty";

	public static final String NOSESSION = "no session";
}
