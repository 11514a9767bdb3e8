// Stand-in for android-viewbadger (com.readystatesoftware.viewbadger): a small badge text drawn
// over a target view. The target is wrapped in a FrameLayout that also holds the badge.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * At construction the target moves into a new FrameLayout at its old index and params, with the
 * badge added hidden at top end; positions here are plain Gravity values.
 */
public class BadgeView extends TextView {

	// Positions are the badge's gravity inside the target's frame
	public static final int POSITION_CENTER = Gravity.CENTER;

	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		float d = getResources().getDisplayMetrics().density;
		background.setCornerRadius(8 * d);
		background.setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setPadding((int) (5 * d), 0, (int) (5 * d), 0);
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
		parent.addView(frame, index, lp);
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
	}

	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = position;
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
