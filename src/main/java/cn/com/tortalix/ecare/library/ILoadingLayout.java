package cn.com.tortalix.ecare.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 下拉列表刷新 样式布局接口类
 */
public interface ILoadingLayout {
	/**
	 * Set the label that displays the time of the last refresh.
	 * 
	 * @param label - Label to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the drawable used in the loading layout.
	 * 
	 * @param drawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * Set text to pull down, eg: "Pull Down to Refresh..."
	 * 
	 * @param label - Pull Label
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * Set text to refresh, eg: "Refreshing..."
	 * 
	 * @param label - Refreshing Label
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * Set text to release eg. "Release to Refresh..."
	 * 
	 * @param label - Release Label
	 */
	public void setReleaseLabel(CharSequence label);
	
	/**
	 * Set the typeface, 设置字体
	 * 
	 * @param tf
	 */
	public void setTextTypeface(Typeface tf);
}
