/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, Tencent's WeChat sharing
 * service, not served here). Made by WXAPIFactory.createWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands the request to WeChat; false when it could not be handed over. */
	boolean sendReq(BaseReq req);

	boolean isWXAppInstalled();

	/** Passes a result intent from WeChat to handler; false when the intent is not one. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
