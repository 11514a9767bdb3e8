/*
 * Wraps a Dialog inflated from a fixed layout and fills in its title, message and single button
 * through chained setters. Each setter makes its part visible as it fills it in. All methods use
 * the views found by builder().
 */
package cn.com.tortalix.ecare.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * Alert with a title, a message and a button; builder() must be called first.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnPos;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		dialog = new Dialog(context, R.style.w_dialog);
		dialog.setContentView(R.layout.w_alert_dialog);
		txtTitle = (TextView) dialog.findViewById(R.id.w_alert_title);
		txtMsg = (TextView) dialog.findViewById(R.id.w_alert_msg);
		btnPos = (Button) dialog.findViewById(R.id.w_alert_pos);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/** The button runs the listener and closes the dialog. */
	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btnPos.setText(text);
		btnPos.setVisibility(View.VISIBLE);
		btnPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener makes the button only close the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissed after the listener, so the listener runs while the dialog is still
				// open.
				dialog.dismiss();
			}
		});
		return this;
	}

	public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Not chained, since it returns nothing; call it after the setter chain.
	 */
	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		dialog.setOnKeyListener(listener);
	}

	public void show() {
		dialog.show();
	}
}
