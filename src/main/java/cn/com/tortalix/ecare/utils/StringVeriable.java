/*
 * Shared separator and flag strings; STR_TRUE and STR_FALSE are upper case, so equals comparisons
 * against them are case-sensitive.
 */
package cn.com.tortalix.ecare.utils;

public class StringVeriable {

	public static final String STR_SPLIT = ",";
	public static final String STR_SPLIT_CHSS = ";";
	public static final String STR_SPLIT_ZD = "#";

	public static final String STR_SPLIT_CHSSIDS = "/";

	public static final String STR_EMPTY = "";
	public static final String STR_FALSE = "FALSE";
	public static final String STR_TRUE = "TRUE";

}
