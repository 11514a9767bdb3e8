/*
 * A ListView for use inside a ScrollView, with two behaviours: it hands a gesture to itself rather
 * than the parent, and it caps its measured height. Touch hand-off only happens after
 * setParentScrollView has been called, and setMaxHeight re-requests layout so that onMeasure
 * applies the new cap.
 */
package cn.com.tortalix.ecare.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * ListView inside a ScrollView: keeps the touch from the scroll view while it is touched, and is at most
 * maxHeight high (all rows up to that height).
 */
public class InnerListView extends ListView {
	private ScrollView parentScrollView;
	private int maxHeight;

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			int action = ev.getAction();
			// The parent is told not to intercept on every event except the last one of a gesture.
			// UP and CANCEL pass false, so the ScrollView can take the next gesture again.
			parentScrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** A layout asked for (e.g. by a new adapter) while a parent was hidden is dropped: ask again when shown. */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Zero or a negative value means no cap. MAX_VALUE >> 2 is a size that fits the 30 bits a
		// MeasureSpec holds. For example, maxHeight 300 with rows totalling 500 measures to 300,
		// and the list then scrolls internally.
		int h = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE >> 2;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
	}
}
