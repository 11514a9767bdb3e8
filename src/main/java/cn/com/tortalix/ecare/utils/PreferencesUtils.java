/*
 * Static accessors for one private SharedPreferences file named by PREFERENCE_NAME; each call
 * looks the file up again through the given context.
 */
package cn.com.tortalix.ecare.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写, 全部存放在同一个文件中
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "ecare";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit() writes synchronously and returns whether the write succeeded.
		return prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// Returns null for a missing key.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	/**
	 * A key stored under another type makes these getters throw ClassCastException.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}
}
