/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, Tencent's WeChat sharing
 * service, not served here). The app only passes it to IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
}
