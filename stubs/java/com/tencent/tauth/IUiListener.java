/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth, Tencent's QQ / Qzone sign-in and sharing
 * service, not served here). The callback the app hands to the share calls.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
