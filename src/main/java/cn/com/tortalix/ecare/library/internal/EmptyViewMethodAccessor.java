/*
 * Declares two ways to set an empty-state View: setEmptyView and setEmptyViewInternal.
 */
package cn.com.tortalix.ecare.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyView(View emptyView);
	public void setEmptyViewInternal(View emptyView);
}
