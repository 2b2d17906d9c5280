/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, Tencent's WeChat sharing
 * service, not served here). A web page link inside a WXMediaMessage.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
