/*
 * Subclasses supply the inner view and report when it sits at its top or its end.
 * onInterceptTouchEvent takes over a gesture only once startDrag sees a move past the touch slop
 * in an allowed direction. From then on, onTouchEvent sizes the header or footer to half the drag
 * distance. A release at or above the threshold goes to onPullReleased, which holds the layout
 * open and calls the listener. onRefreshComplete collapses both layouts again.
 */
package cn.com.tortalix.ecare.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * Pull-to-refresh container: a header, the refreshable view and a footer, one above the other. Dragging
 * the view down at its top (up at its bottom) opens the header (footer); releasing it past a threshold
 * starts the refresh and calls the listener, until onRefreshComplete closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	/**
	 * True from onPullReleased until onRefreshComplete; it blocks new drags and a second refresh.
	 */
	private boolean mRefreshing;
	private boolean mDragging;
	private boolean mFromStart;
	private float mInitY;
	/**
	 * Minimum finger travel, in pixels, before a move counts as a pull; taken from the system's
	 * scaled slop.
	 */
	private final int mTouchSlop;
	/**
	 * 60dp in pixels: the pull height at which a release triggers a refresh, and the height held
	 * while refreshing. At density 1.5 this is 90 pixels.
	 */
	private final int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooter = new LoadingLayout(context, "上拉加载更多", "松开加载");
		mRefreshableView = createRefreshableView(context, attrs);
		// Header and footer start at height 0, so they stay hidden until pulled; the inner view
		// takes all remaining space through weight 1.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The view can be pulled down now (its top is shown). */
	protected abstract boolean isReadyForPullStart();

	/** The view can be pulled up now (its end is shown). */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** With it off, the refreshable view shows no edge glow of its own when pulled past its ends. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mRefreshableView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
	}

	/** Labels of header and footer together. */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				mHeader.setLastUpdatedLabel(label);
				mFooter.setLastUpdatedLabel(label);
			}

			public void setLoadingDrawable(Drawable drawable) {
				mHeader.setLoadingDrawable(drawable);
				mFooter.setLoadingDrawable(drawable);
			}

			public void setPullLabel(CharSequence label) {
				mHeader.setPullLabel(label);
				mFooter.setPullLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				mHeader.setRefreshingLabel(label);
				mFooter.setRefreshingLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				mHeader.setReleaseLabel(label);
				mFooter.setReleaseLabel(label);
			}

			public void setTextTypeface(Typeface tf) {
				mHeader.setTextTypeface(tf);
				mFooter.setTextTypeface(tf);
			}
		};
	}

	/** Refreshes as a finished pull-down does. */
	public void setRefreshing() {
		// Skips the drag and threshold checks, so the pull-down callback runs even in
		// PULL_FROM_END mode.
		onPullReleased(true);
	}

	/**
	 * What a pull released past the threshold does: shows the refreshing header (fromStart) or footer and
	 * calls the listener. Nothing happens while a refresh is running.
	 */
	public void onPullReleased(boolean fromStart) {
		if (mRefreshing) {
			return;
		}
		// The flag is set before the listener is called, so an onRefreshComplete made from inside
		// the listener clears it again.
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).refreshing(mThreshold);
		if (mListener != null) {
			if (fromStart) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		// Both layouts are collapsed, whichever one was refreshing, and their labels return to the
		// pull text.
		mHeader.pull(0, mThreshold);
		mFooter.pull(0, mThreshold);
	}

	private boolean startDrag(float y) {
		// dy is positive for a downward move. With a slop of 16, a move from y=100 to 120 gives
		// dy=20, so a pull down starts if the mode allows it and the view is at its top. A move
		// from 100 to 110 starts nothing yet.
		float dy = y - mInitY;
		if (!mRefreshing && Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
				mDragging = true;
				mFromStart = true;
			} else if (dy < 0 && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
				mDragging = true;
				mFromStart = false;
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture resets the drag. Returning false lets the child receive the down event
			// for scrolling and clicks.
			mInitY = ev.getY();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev.getY());
		default:
			// An up or cancel before any drag started ends interception for this gesture.
			mDragging = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitY = ev.getY();
			// Reached when no child consumed the down event; the container claims the gesture only
			// if it can be pulled in some direction.
			return !mRefreshing && (isReadyForPullStart() || isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			// The layout's height is half the finger's travel. Pulling 200 pixels makes it 100
			// pixels high, which passes a 90-pixel threshold and shows the release label.
			if (mDragging || startDrag(ev.getY())) {
				(mFromStart ? mHeader : mFooter).pull((int) Math.abs(ev.getY() - mInitY) / 2, mThreshold);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				LoadingLayout l = mFromStart ? mHeader : mFooter;
				// Only a real lift refreshes; a cancel, or a height short of the threshold,
				// collapses the layout again.
				if (ev.getAction() == MotionEvent.ACTION_UP && l.getLayoutParams().height >= mThreshold) {
					onPullReleased(mFromStart);
				} else {
					l.pull(0, mThreshold);
				}
			}
			return true;
		}
		return false;
	}

	/** Header or footer: its height follows the pull; a label and the last-update time. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final ImageView mImage;
		private final TextView mLabel;
		private final TextView mSub;
		private CharSequence mPull, mRelease, mRefreshingLabel = "正在刷新...";

		LoadingLayout(Context context, CharSequence pull, CharSequence release) {
			super(context);
			setGravity(Gravity.CENTER);
			LayoutInflater.from(context).inflate(R.layout.w_ptr_loading, this, true);
			mImage = (ImageView) findViewById(R.id.w_ptr_image);
			mLabel = (TextView) findViewById(R.id.w_ptr_label);
			mSub = (TextView) findViewById(R.id.w_ptr_sub);
			mPull = pull;
			mRelease = release;
			mLabel.setText(pull);
		}

		void pull(int height, int threshold) {
			// The label switches to the release text once height reaches the threshold.
			mLabel.setText(height >= threshold ? mRelease : mPull);
			// Resizes through the LayoutParams that the outer constructor gave in addView, so this
			// relies on the layout having been added.
			getLayoutParams().height = height;
			requestLayout();
		}

		void refreshing(int height) {
			mLabel.setText(mRefreshingLabel);
			getLayoutParams().height = height;
			requestLayout();
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mSub.setText(label);
			mSub.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}

		public void setPullLabel(CharSequence label) {
			// Pull and release labels take effect on the next pull call; the label shown now is
			// not changed.
			mPull = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			mRefreshingLabel = label;
		}

		public void setReleaseLabel(CharSequence label) {
			mRelease = label;
		}

		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mSub.setTypeface(tf);
		}
	}
}
