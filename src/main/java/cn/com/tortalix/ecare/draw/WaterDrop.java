/*
 * Badge TextView styled in its XML constructor: the w_water_drop background, white centred 10sp
 * text, and a minimum size of 18dp so a single digit still fills the drop.
 */
package cn.com.tortalix.ecare.draw;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * Unread-count badge: white number on a red round drop.
 */
public class WaterDrop extends TextView {

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.w_water_drop);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		// On a density-2.0 screen, 18dp converts to 36 pixels.
		int min = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
		setMinWidth(min);
		setMinHeight(min);
	}
}
