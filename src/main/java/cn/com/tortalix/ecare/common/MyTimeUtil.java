/*
 * Formats a Date with one of the pattern constants, or any SimpleDateFormat pattern, in the
 * default locale and time zone.
 */
package cn.com.tortalix.ecare.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class MyTimeUtil {

	public static final String yyyy_MM_dd = "yyyy-MM-dd";
	public static final String yyyy_MM_dd_HH_mm_ = "yyyy-MM-dd HH:mm";
	public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

	public static String DateToStr(String pattern, Date date) {
		// A new formatter is built per call, so calls share no formatter state.
		return new SimpleDateFormat(pattern).format(date);
	}
}
