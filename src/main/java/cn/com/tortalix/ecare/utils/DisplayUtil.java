/*
 * Converts dp to whole pixels using the screen density.
 */
package cn.com.tortalix.ecare.utils;

import android.content.Context;

/**
 * dp与px换算
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int convertDpToPixelInt(Context context, float dp) {
		return dip2px(context, dp);
	}
}
