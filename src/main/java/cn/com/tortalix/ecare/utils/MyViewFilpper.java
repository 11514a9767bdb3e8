/*
 * ViewFlipper whose page changes all pass through setDisplayedChild, so the callback hears of
 * every switch. totalItemCounts must be set before navigating or registering; while it is 0,
 * neither showNext nor showPrevious moves.
 */
package cn.com.tortalix.ecare.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * 题目翻页: showNext/showPrevious切换题目(首尾相接), 每次切换通知FilpperCallback
 */
public class MyViewFilpper extends ViewFlipper {

	private int totalItemCounts;
	private FilpperCallback callback;

	public MyViewFilpper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalItemCounts(int totalItemCounts) {
		this.totalItemCounts = totalItemCounts;
	}

	/** 注册时即通知当前显示的题目 */
	public void setCallback(FilpperCallback callback) {
		this.callback = callback;
		if (callback != null && totalItemCounts > 0) {
			callback.subjectChange(getDisplayedChild());
		}
	}

	@Override
	public void showNext() {
		if (totalItemCounts > 0) {
			// The animations are set for each direction before the switch, so the slide matches
			// it.
			setInAnimation(getContext(), R.anim.anim_in_right);
			setOutAnimation(getContext(), R.anim.anim_out_left);
			// Wraps forward: with 5 items, index 4 goes to (4+1)%5 = 0.
			setDisplayedChild((getDisplayedChild() + 1) % totalItemCounts);
		}
	}

	@Override
	public void showPrevious() {
		if (totalItemCounts > 0) {
			setInAnimation(getContext(), R.anim.anim_in_left);
			setOutAnimation(getContext(), R.anim.anim_out_right);
			// Adding totalItemCounts keeps the operand non-negative: with 5 items, index 0 goes to
			// (0+5-1)%5 = 4.
			setDisplayedChild((getDisplayedChild() + totalItemCounts - 1) % totalItemCounts);
		}
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		if (callback != null) {
			// Reports the child actually shown, after the base class wraps an out-of-range index.
			callback.subjectChange(getDisplayedChild());
		}
	}
}
