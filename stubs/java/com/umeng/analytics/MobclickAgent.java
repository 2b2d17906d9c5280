/*
 * Stand-in for Umeng's analytics SDK (a hosted analytics service, not served here).
 * Keeps the calls the app makes and reports nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
