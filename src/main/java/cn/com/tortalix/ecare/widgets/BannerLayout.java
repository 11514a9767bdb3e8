/*
 * ViewFlipper preset with a flip interval and the platform fade animations; the scroll methods
 * only rename ViewFlipper's flipping controls.
 */
package cn.com.tortalix.ecare.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

/**
 * Banner that shows its child views (the pages given in the layout) one after the other every 3 seconds
 * while scrolling is on.
 */
public class BannerLayout extends ViewFlipper {

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Milliseconds between page changes while flipping.
		setFlipInterval(3000);
		setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
	}

	public void startScroll() {
		startFlipping();
	}

	public void stopScroll() {
		stopFlipping();
	}

	/**
	 * Reports whether ViewFlipper is currently flipping, as started by startScroll() and ended by
	 * stopScroll().
	 */
	public boolean isScrolling() {
		return isFlipping();
	}
}
