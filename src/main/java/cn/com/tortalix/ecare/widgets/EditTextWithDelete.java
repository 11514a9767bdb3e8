/*
 * Keeps a right-side clear icon in sync with focus and text, and treats a tap released on that
 * icon as a clear. updateDelete runs after every text change and every focus change, and swaps
 * only the right drawable. onTouchEvent tells whether the icon is showing by comparing that
 * drawable with mDelete.
 */
package cn.com.tortalix.ecare.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * EditText that shows a clear icon on the right while it has focus and text; tapping the icon empties it.
 */
public class EditTextWithDelete extends EditText {
	private Drawable mDelete;

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDelete = getResources().getDrawable(R.drawable.w_delete);
		// Bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
		// draws with the drawable's own bounds.
		mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				updateDelete();
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDelete();
	}

	private void updateDelete() {
		Drawable[] d = getCompoundDrawables();
		// Left, top and bottom drawables are kept as they are.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? mDelete : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the icon's width just inside the right padding: width 600, padding 20
		// and a 48px icon give x from 532 up.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelete
				&& event.getX() >= getWidth() - getPaddingRight() - mDelete.getBounds().width()) {
			// Clearing fires afterTextChanged, which hides the icon again.
			setText("");
			// Consumed, so the EditText does not also handle the release.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
