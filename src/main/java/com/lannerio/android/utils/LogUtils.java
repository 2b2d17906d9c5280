/*
 * Thin wrappers over android.util.Log at debug and error level. String.valueOf turns a null
 * message into the text "null", and the one-argument forms use a fixed tag.
 */
package com.lannerio.android.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

	private static final String DEFAULT_TAG = "lannerio";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(DEFAULT_TAG, String.valueOf(msg));
	}
}
