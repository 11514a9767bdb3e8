/*
 * Inflates w_image_text into itself as a vertical, centred layout and keeps the icon and label
 * views found by id. setImage and setChecked switch between two looks by tinting the icon and
 * label and setting the selected state, so drawables keyed on state_selected follow along.
 */
package cn.com.tortalix.ecare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * Bottom tab: an icon over a label. setImage shows the tab unchecked, setChecked marks it.
 */
public class ImageText extends LinearLayout {
	private ImageView mImage;
	private TextView mText;

	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// attachToRoot true places the inflated views inside this layout. If either id is missing
		// there, findViewById returns null and later calls throw.
		LayoutInflater.from(context).inflate(R.layout.w_image_text, this, true);
		mImage = (ImageView) findViewById(R.id.w_image_text_icon);
		mText = (TextView) findViewById(R.id.w_image_text_label);
	}

	public void setImage(int resId) {
		mImage.setImageResource(resId);
		// Clears any tint left by setChecked, so calling setImage after setChecked restores the
		// normal look.
		mImage.clearColorFilter();
		mText.setTextColor(getResources().getColor(R.color.w_tab_normal));
		setSelected(false);
	}

	public void setText(String text) {
		mText.setText(text);
	}

	/** itemId is the tab's number (2, 4, 8, 16); every tab looks the same when checked. */
	public void setChecked(int itemId) {
		int color = getResources().getColor(R.color.w_tab_checked);
		mImage.setColorFilter(color);
		mText.setTextColor(color);
		setSelected(true);
	}
}
