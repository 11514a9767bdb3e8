/*
 * Loading dialog whose fixed layout is set in the constructor, so setMessage can find its text
 * view right away.
 */
package cn.com.tortalix.ecare.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * Loading dialog: a spinner with an optional message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.w_dialog);
		setContentView(R.layout.w_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/** An empty message shows the spinner alone. */
	public CustomProgressDialog setMessage(String message) {
		TextView tv = (TextView) findViewById(R.id.w_progress_msg);
		tv.setText(message);
		// Both null and "" hide the text view; any other text shows it.
		tv.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
		return this;
	}
}
