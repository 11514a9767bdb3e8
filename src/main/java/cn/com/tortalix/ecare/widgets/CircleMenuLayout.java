/*
 * Lays out a center button and n menu items on a circle inside a square area. Child 0 is always
 * the center button added in the constructor, and setMenuItemIconsAndTexts replaces children 1..n.
 * onMeasure sizes the children from the smaller side, and onLayout places item i at mStartAngle
 * plus 360*i/n degrees. Animating mStartAngle and calling requestLayout on each frame turns the
 * ring. The click listeners read mListener at click time, so it can be set before or after the
 * items.
 */
package cn.com.tortalix.ecare.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * Circular menu: the items (icon over text) sit on a circle around a center button, the first at the top,
 * clockwise. An icon 0 or a missing text leaves that part of the item empty.
 */
public class CircleMenuLayout extends ViewGroup {
	private OnMenuItemClickListener mListener;
	/**
	 * Angle in degrees of the first item; -90 is straight up because screen y grows downward.
	 */
	private float mStartAngle = -90;

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ImageView center = new ImageView(context);
		center.setId(R.id.w_circle_center);
		center.setImageResource(R.drawable.w_circle_center);
		center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.itemCenterClick(v);
				}
			}
		});
		addView(center);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	/** Replaces the items; with anim the new items turn once round into place. */
	public void setMenuItemIconsAndTexts(int[] icons, String[] texts, boolean anim) {
		// Keeps child 0, the center button, and removes all items.
		removeViews(1, getChildCount() - 1);
		// One item per index of the longer array.
		int n = Math.max(icons == null ? 0 : icons.length, texts == null ? 0 : texts.length);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < n; i++) {
			View item = inflater.inflate(R.layout.w_circle_menu_item, this, false);
			ImageView iv = (ImageView) item.findViewById(R.id.w_circle_item_image);
			if (icons != null && i < icons.length && icons[i] != 0) {
				iv.setImageResource(icons[i]);
			}
			TextView tv = (TextView) item.findViewById(R.id.w_circle_item_text);
			tv.setText(texts != null && i < texts.length && texts[i] != null ? texts[i] : "");
			// Items report their 0-based index.
			final int pos = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.itemClick(v, pos);
					}
				}
			});
			addView(item);
		}
		if (anim) {
			// Going from -450 to -90 is one full turn, ending with the first item back at the top.
			ValueAnimator a = ValueAnimator.ofFloat(-450, -90).setDuration(800);
			a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mStartAngle = (Float) animation.getAnimatedValue();
					// Each frame runs onLayout again with the new angle.
					requestLayout();
				}
			});
			a.start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width defaults to the screen width and height to the width, each limited by its spec.
		int w = resolveSize(getResources().getDisplayMetrics().widthPixels, widthMeasureSpec);
		int h = resolveSize(w, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int d = Math.min(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			// The center button gets a third of the smaller side and each item a fifth: 900px
			// gives 300 and 180.
			int size = MeasureSpec.makeMeasureSpec(i == 0 ? d / 3 : d / 5, MeasureSpec.EXACTLY);
			getChildAt(i).measure(size, size);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2, cy = (b - t) / 2;
		int d = Math.min(r - l, b - t);
		View center = getChildAt(0);
		int half = center.getMeasuredWidth() / 2;
		center.layout(cx - half, cy - half, cx + half, cy + half);
		// With n = 0 the loop body never runs, so nothing divides by zero.
		int n = getChildCount() - 1;
		for (int i = 0; i < n; i++) {
			View item = getChildAt(i + 1);
			half = item.getMeasuredWidth() / 2;
			double a = Math.toRadians(mStartAngle + 360f * i / n);
			// The radius is half the side minus half an item, so items stay inside: a 900px side
			// with 180px items gives 450-90 = 360px. With 4 items the angles are -90, 0, 90 and
			// 180: top, right, bottom and left, which is clockwise on screen.
			int x = cx + (int) ((d / 2 - half) * Math.cos(a));
			int y = cy + (int) ((d / 2 - half) * Math.sin(a));
			item.layout(x - half, y - half, x + half, y + half);
		}
	}
}
