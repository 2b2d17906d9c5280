/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth, Tencent's QQ / Qzone sign-in and sharing
 * service, not served here). Nothing leaves the device: each share is recorded in lastShare,
 * where a test can read it, and answered with a plain success result through the listener the
 * caller gives, on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final String TARGET_QQ = "qq";
	public static final String TARGET_QZONE = "qzone";

	/** One share as the app asked for it. */
	public static class ShareRecord {
		public final String appId;
		/** TARGET_QQ or TARGET_QZONE */
		public final String target;
		public final Bundle params;

		ShareRecord(String appId, String target, Bundle params) {
			this.appId = appId;
			this.target = target;
			this.params = params;
		}
	}

	/** The last share request made through any instance; null before the first one. */
	public static volatile ShareRecord lastShare;

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(TARGET_QQ, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(TARGET_QZONE, params, listener);
	}

	private void share(String target, Bundle params, final IUiListener listener) {
		lastShare = new ShareRecord(mAppId, target, new Bundle(params));
		if (listener == null) {
			return;
		}
		final JSONObject result = new JSONObject();
		try {
			result.put("ret", 0);
			result.put("target", target);
		} catch (JSONException e) {
			// not reached: the keys and values are plain
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(result);
			}
		});
	}
}
