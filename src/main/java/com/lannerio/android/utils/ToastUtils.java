/*
 * Shows a resource-string toast on the main thread. It shows directly when already there;
 * otherwise it posts through one lazily created main-looper Handler shared by all callers.
 */
package com.lannerio.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示 Toast；在非主线程调用时转到主线程显示
 */
public class ToastUtils {

	private static Handler sMainHandler;

	public static void showLongToast(Context context, int resId) {
		show(context, resId, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	private static void show(final Context context, final int resId, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, resId, duration).show();
			return;
		}
		// The lock keeps two background threads from each creating a handler when they arrive at
		// the same time.
		synchronized (ToastUtils.class) {
			if (sMainHandler == null) {
				sMainHandler = new Handler(Looper.getMainLooper());
			}
		}
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, duration).show();
			}
		});
	}
}
