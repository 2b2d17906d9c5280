/*
 * A WebView that builds its own two-layer frame when constructed: init inflates html5_webview,
 * puts this view into the main content frame, enables JavaScript, DOM storage and wide-viewport
 * overview, and installs the chrome and page clients. When a page asks for a custom (fullscreen)
 * view, the chrome client puts it in the second frame and hides the content frame. Hiding reverses
 * this and tells the page through the saved callback. mCustomView is the shared state: it is
 * non-null from a show until the next hide.
 */
package com.lannerio.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lannerio.android.R;

/**
 * 支持 HTML5 全屏视频的 WebView。getLayout() 返回的容器里放着网页和全屏视图两层，
 * 由调用者把容器加到界面上；网页要求全屏时，全屏视图盖住网页，直到 hideCustomView()。
 */
public class HTML5WebView extends WebView {

	/**
	 * 网页加载结束时回调，调用者用来关闭进度框
	 */
	public interface CloseProgressDialogListener {
		void closeDiog();
	}

	private FrameLayout mLayout;
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyWebChromeClient mWebChromeClient;
	private CloseProgressDialogListener mCloseListener;

	public HTML5WebView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		// The frame is inflated with no parent, so it stays detached until the caller adds
		// getLayout() to a view tree; this WebView already has a parent, so adding it elsewhere
		// directly would throw.
		mLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.html5_webview, null);
		mContentView = (FrameLayout) mLayout.findViewById(R.id.html5_main_content);
		mCustomViewContainer = (FrameLayout) mLayout.findViewById(R.id.html5_fullscreen_custom_content);
		// From here on this view is a child of mContentView and fills it.
		mContentView.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// Kept in a field so hideCustomView can call onHideCustomView directly.
		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		setWebViewClient(new MyWebViewClient());
	}

	public View getLayout() {
		return mLayout;
	}

	public void setCloseListener(CloseProgressDialogListener listener) {
		mCloseListener = listener;
	}

	/** 正在全屏显示网页里的视频 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		// Returns at once when nothing is fullscreen, because onHideCustomView checks mCustomView
		// first.
		mWebChromeClient.onHideCustomView();
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second request while one view is shown is refused: its own callback is told it was
			// hidden, and the shown view stays.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			// The content frame goes GONE so the custom view takes the whole layout.
			mContentView.setVisibility(View.GONE);
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// The callback is cleared once used, so each one is told at most once that its view
			// was hidden.
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
				mCustomViewCallback = null;
			}
			mContentView.setVisibility(View.VISIBLE);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Returning false lets the WebView load the URL itself, so links open here rather than in
		 * another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 链接在本视图里打开
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The listener is optional; with none set, finished pages are simply not reported.
			if (mCloseListener != null) {
				mCloseListener.closeDiog();
			}
		}
	}
}
