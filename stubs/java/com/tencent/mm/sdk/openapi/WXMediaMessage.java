/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, Tencent's WeChat sharing
 * service, not served here). The message a share carries.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What the message points at, e.g. a WXWebpageObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;
}
