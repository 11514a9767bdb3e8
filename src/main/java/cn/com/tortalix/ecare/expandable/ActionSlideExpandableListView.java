/*
 * setAdapter wraps any adapter in ExpandableAdapter. The wrapper passes counts, items and view
 * types through, and in getView it hides or shows each row's expandable part from a set of open
 * positions. Clicking the toggle flips that position in the set. Change notifications from the
 * wrapped adapter empty the set and are passed on.
 */
package cn.com.tortalix.ecare.expandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * ListView whose rows open and close their part with id "expandable" when the row's
 * "expandable_toggle_button" is clicked. Rows start closed; new data closes them all.
 */
public class ActionSlideExpandableListView extends ListView {

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is passed through unwrapped.
		super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
	}

	private static class ExpandableAdapter extends BaseAdapter {
		private final ListAdapter wrapped;
		/**
		 * Open rows are kept by position, not by item, which is why any data change clears the
		 * set.
		 */
		private final Set<Integer> open = new HashSet<Integer>();

		ExpandableAdapter(ListAdapter adapter) {
			wrapped = adapter;
			wrapped.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					open.clear();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					open.clear();
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			return wrapped.getCount();
		}

		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return wrapped.getItemViewType(position);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = wrapped.getView(position, convertView, parent);
			final View target = row.findViewById(R.id.expandable);
			View toggle = row.findViewById(R.id.expandable_toggle_button);
			if (target != null) {
				// Reapplied on every bind, because a recycled row view may still show the state of
				// another position.
				target.setVisibility(open.contains(position) ? View.VISIBLE : View.GONE);
			}
			if (toggle != null && target != null) {
				toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// remove returns false when the position was closed, so it is added
						// instead, which makes this a toggle.
						if (!open.remove(position)) {
							open.add(position);
						}
						target.setVisibility(open.contains(position) ? View.VISIBLE : View.GONE);
					}
				});
			}
			return row;
		}
	}
}
