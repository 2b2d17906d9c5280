/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, Tencent's WeChat sharing
 * service, not served here). Nothing leaves the device: every request given to sendReq is
 * recorded in lastRequest, where a test can read it. WeChat counts as installed when the package
 * manager knows the WeChat package (WX_PACKAGE); sendReq hands a request over only then, and only
 * after registerApp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class WXAPIFactory {

	public static final String WX_PACKAGE = "com.tencent.mm";

	/** The last request given to sendReq of any instance; null before the first one. */
	public static volatile BaseReq lastRequest;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext() != null
				? context.getApplicationContext() : context, appId);
	}

	private static class StandInApi implements IWXAPI {

		private final Context mContext;
		private final String mAppId;
		private volatile boolean mRegistered;

		StandInApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mRegistered = mAppId != null && mAppId.equals(appId);
			return mRegistered;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			lastRequest = req;
			return mRegistered && req != null && isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// No WeChat sends results back to this stand-in.
			return false;
		}
	}
}
