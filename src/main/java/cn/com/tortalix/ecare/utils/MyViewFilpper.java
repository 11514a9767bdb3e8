package cn.com.tortalix.ecare.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * 题目翻页: 左右滑动或showNext/showPrevious切换题目(首尾相接), 每次切换通知FilpperCallback
 */
public class MyViewFilpper extends ViewFlipper {

	private int totalItemCounts;
	private FilpperCallback callback;
	private GestureDetector detector;

	public MyViewFilpper(Context context) {
		this(context, null);
	}

	public MyViewFilpper(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				return Math.abs(dx) > Math.abs(dy);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (Math.abs(vx) <= Math.abs(vy)) {
					return false;
				}
				if (vx < 0) {
					showNext();
				} else {
					showPrevious();
				}
				return true;
			}
		});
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
			setInAnimation(getContext(), R.anim.anim_in_right);
			setOutAnimation(getContext(), R.anim.anim_out_left);
			setDisplayedChild((getDisplayedChild() + 1) % totalItemCounts);
		}
	}

	@Override
	public void showPrevious() {
		if (totalItemCounts > 0) {
			setInAnimation(getContext(), R.anim.anim_in_left);
			setOutAnimation(getContext(), R.anim.anim_out_right);
			setDisplayedChild((getDisplayedChild() + totalItemCounts - 1) % totalItemCounts);
		}
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		if (callback != null) {
			callback.subjectChange(getDisplayedChild());
		}
	}

	/** 横向滑动时拦截, 不让题目选项收到点击 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean scrolling = detector.onTouchEvent(ev);
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && scrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return true;
	}
}
