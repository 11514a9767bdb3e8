/*
 * Builds a bottom action sheet on a Dialog. builder() must run first, since it creates the dialog
 * and finds the views every other method uses. Setters and addSheetItem calls then shape the sheet
 * before show(). Each item is a TextView appended to the items container, and its number comes
 * from the container's child count when it is added.
 */
package cn.com.tortalix.ecare.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * Action sheet at the bottom of the screen: an optional title, the items, and a cancel button.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private LinearLayout items;

	public enum SheetItemColor {
		/**
		 * Default text color, used when addSheetItem gets null.
		 */
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		// Calling builder() again replaces the dialog, so earlier items are dropped and numbering
		// restarts at 1.
		dialog = new Dialog(context, R.style.w_dialog);
		dialog.setContentView(R.layout.w_action_sheet);
		// Anchored to the bottom and stretched to the full width.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtTitle = (TextView) dialog.findViewById(R.id.w_sheet_title);
		items = (LinearLayout) dialog.findViewById(R.id.w_sheet_items);
		// The cancel button only closes the sheet and tells no listener.
		dialog.findViewById(R.id.w_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** Items are numbered from 1 in the order they are added; a click closes the sheet first. */
	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The first item added gets 1, the third gets 3.
		final int which = items.getChildCount() + 1;
		TextView item = new TextView(context);
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		item.setTextColor(Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
		// 48dp converted to pixels, for example 96px at density 2.
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is closed before the listener runs, so the listener sees it already
				// dismissed.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		return this;
	}

	public void show() {
		dialog.show();
	}
}
