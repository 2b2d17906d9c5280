/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, Tencent's WeChat sharing
 * service, not served here). A request handed to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** Identifies the request; the caller picks it. */
	public String transaction;
}
