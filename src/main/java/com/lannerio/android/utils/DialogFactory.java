/*
 * Builds AlertDialogs whose buttons all share one ButtonClick. ButtonClick dismisses the dialog
 * and passes the press to a WarningDialogListener along with the caller's tag, so one listener can
 * serve several dialogs told apart by tag. createWarningDialog adds the title, message, icon and
 * each button only when its resource id is positive. createSureCancleWarningDialog always has the
 * two fixed buttons and starts non-cancelable. The caller shows the returned Dialog.
 */
package com.lannerio.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lannerio.android.R;

/**
 * 提示对话框。按钮点击通过 WarningDialogListener 回调，回调参数为创建时传入的 tag。
 */
public class DialogFactory {

	public interface WarningDialogListener {
		void onWarningDialogOK(int tag);

		void onWarningDialogCancel(int tag);

		void onWarningDialogMiddle(int tag);
	}

	/**
	 * @param okRes 确定按钮文字，回调 onWarningDialogOK
	 * @param cancelRes 取消按钮文字，回调 onWarningDialogCancel
	 * @param middleRes 中间按钮文字 (0 表示没有)，回调 onWarningDialogMiddle
	 * @param iconRes 标题图标 (0 或 -1 表示没有)
	 * @param cancelable 返回键能否关闭对话框
	 */
	public static Dialog createWarningDialog(Context context, final int tag, int titleRes,
			int messageRes, int okRes, int cancelRes, int middleRes, int iconRes,
			final WarningDialogListener listener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Only positive ids are used, so 0 or -1 leave a part out. With okRes, cancelRes and
		// middleRes all 0, the dialog has no buttons and can only be closed by back if it is
		// cancelable.
		if (titleRes > 0) {
			builder.setTitle(titleRes);
		}
		if (messageRes > 0) {
			builder.setMessage(messageRes);
		}
		if (iconRes > 0) {
			builder.setIcon(iconRes);
		}
		// One listener serves every button; the which argument in onClick tells them apart.
		ButtonClick click = new ButtonClick(tag, listener);
		if (okRes > 0) {
			builder.setPositiveButton(okRes, click);
		}
		if (cancelRes > 0) {
			builder.setNegativeButton(cancelRes, click);
		}
		if (middleRes > 0) {
			builder.setNeutralButton(middleRes, click);
		}
		Dialog dialog = builder.create();
		// When cancelable is false, the back key does not close the dialog, so the only way out is
		// a button.
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * "确定"/"取消" 两个按钮的对话框；返回键不能关闭 (调用方可再 setCancelable)
	 *
	 * @param iconRes 标题图标 (0 或 -1 表示没有)
	 */
	public static Dialog createSureCancleWarningDialog(Context context, final int tag,
			String title, String message, int iconRes, final WarningDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (iconRes > 0) {
			builder.setIcon(iconRes);
		}
		ButtonClick click = new ButtonClick(tag, listener);
		builder.setPositiveButton(R.string.btn_dialog_sure, click);
		builder.setNegativeButton(R.string.btn_dialog_dismiss, click);
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		return dialog;
	}

	/** 点任一按钮都先关掉对话框，再按按钮（which）回调监听者 */
	private static class ButtonClick implements DialogInterface.OnClickListener {
		private final int mTag;
		private final WarningDialogListener mListener;

		ButtonClick(int tag, WarningDialogListener listener) {
			mTag = tag;
			mListener = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before any callback, and also when no listener is set.
			dialog.dismiss();
			if (mListener == null) {
				return;
			}
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mListener.onWarningDialogOK(mTag);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				mListener.onWarningDialogCancel(mTag);
			} else {
				mListener.onWarningDialogMiddle(mTag);
			}
		}
	}
}
