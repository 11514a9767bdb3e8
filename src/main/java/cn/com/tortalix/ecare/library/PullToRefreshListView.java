/*
 * Supplies a plain ListView as the refreshable view, and reports from the list's current scroll
 * position whether a pull may start at its top edge or at its bottom edge.
 */
package cn.com.tortalix.ecare.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs is not passed on, so XML attributes given to this widget do not reach the inner
		// list.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// An empty list has no child, so a pull from the top is allowed at once.
		View first = lv.getChildAt(0);
		// The first row must be adapter position 0 and fully shown. With top padding 8, a first
		// row whose top is at 8 is ready; one at 3, scrolled slightly, is not.
		return first == null || (lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		// With no children the index is -1, and getChildAt returns null for it, so an empty list
		// is also ready at the bottom.
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return last == null || (lv.getLastVisiblePosition() == lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}
}
