/*
 * A plain TextView subclass with the three standard constructors, so it can be created in code or
 * inflated from layout XML, with or without a default style.
 */
package cn.com.tortalix.ecare.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题栏文字
 */
public class JDTextView extends TextView {

	public JDTextView(Context context) {
		super(context);
	}

	public JDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JDTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
