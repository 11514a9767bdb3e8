/*
 * Static helpers for short toasts and system AlertDialogs. Confirmation dialogs accept
 * View.OnClickListener callbacks, which buttonClick adapts to dialog listeners that receive the
 * clicked Button. A null listener leaves the button with no callback, so it only closes the
 * dialog.
 */
package cn.com.tortalix.ecare.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 提示框与Toast
 */
public class MessageUtils {

	/** 提示框"确定"后的回调 */
	public interface CommonClickCallBack {
		void onCommonClickCallBack();
	}

	public static void showMsgToastBottom(Context context, String msg) {
		// Default toast position, near the bottom.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMsgToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Moves the toast to the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 只有"确定"按钮的提示框 */
	public static void showMsgDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/** 确认框, "取消"只关闭 */
	public static void showMsgDialogClick(Context context, String title, String msg,
			View.OnClickListener okListener) {
		showMsgDialogClick(context, title, msg, okListener, null);
	}

	/** 确认框: 点"确定"/"取消"先关闭对话框, 再以所点按钮调用对应监听 */
	public static void showMsgDialogClick(Context context, String title, String msg,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", buttonClick(okListener))
				.setNegativeButton("取消", buttonClick(cancelListener)).show();
	}

	/** 提示框, 点"确定"后执行回调(不可取消) */
	public static void redirectToRecevier(Context context, String msg,
			final CommonClickCallBack callBack) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// callBack must not be null. It runs when the only button is pressed,
						// since back and outside taps cannot close this dialog.
						callBack.onCommonClickCallBack();
					}
				}).show();
	}

	/**
	 * Adapts a View.OnClickListener to a dialog button: null stays null, otherwise the listener
	 * receives the pressed Button.
	 */
	private static DialogInterface.OnClickListener buttonClick(final View.OnClickListener listener) {
		if (listener == null) {
			return null;
		}
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cast holds because every dialog here comes from
				// android.app.AlertDialog.Builder; getButton maps the button constant which back
				// to its view.
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}
}
