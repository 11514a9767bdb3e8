/*
 * Static helpers that set the slide-in and slide-out animations for the next screen switch;
 * overridePendingTransition takes effect only right after startActivity or finish.
 */
package cn.com.tortalix.ecare.utils;

import android.app.Activity;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * 界面切换动画
 */
public class AnimUtils {

	/** 新界面从右侧进入, 旧界面向左退出 */
	public static void inRightOutleft(Activity activity) {
		activity.overridePendingTransition(R.anim.anim_in_right, R.anim.anim_out_left);
	}

	/** 新界面从左侧进入, 旧界面向右退出 */
	public static void inLeftOutRight(Activity activity) {
		activity.overridePendingTransition(R.anim.anim_in_left, R.anim.anim_out_right);
	}
}
