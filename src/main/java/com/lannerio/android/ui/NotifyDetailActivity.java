/*
 * Shows a notice or notification as a web page inside an HTML5WebView and lets the user open its
 * images in a pager or reply to it. initData builds the web view from intent extras, then initView
 * wires the title bar and reply button. Web state is saved in onSaveInstanceState and restored on
 * recreation. Page scripts call WebInterface.onClickImg with a comma-joined list of image urls,
 * which opens NotifyImgBrowerActivity at the chosen image. Both the image browser and the reply
 * screen receive the same message id.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.widget.HTML5WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class NotifyDetailActivity extends BaseActivity implements View.OnClickListener {

	private HTML5WebView content;
	private Handler handler;

	private TextView title;
	protected ProgressDialog progressDialog;

	private Long messageId;

	private boolean isNotification;

	/**
	 * When isNotification is true the URL comes from "notification_url", otherwise from
	 * "notice_url". A saved bundle replaces loading the URL, so the user's page and history
	 * survive recreation. The content view is set here by inflating the layout by hand rather than
	 * through getLayoutId, which returns 0.
	 */
	private void initHTML5WebView(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// getExtras() must not be null here; getLong yields 0 when "notice_id" is absent.
		messageId = intent.getExtras().getLong("notice_id");
		isNotification = intent.getExtras().getBoolean("isNotification");
		String url;
		if (isNotification) {
			url = intent.getStringExtra("notification_url");
		} else {
			url = intent.getExtras().getString("notice_url");
		}
		content = new HTML5WebView(this);
		if (savedInstanceState != null) {
			content.restoreState(savedInstanceState);
		} else {
			content.loadUrl(url);
		}
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.activity_notify_detail, null);
		FrameLayout fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
		fl_content.addView(content.getLayout());
		setContentView(view);
		// Exposes WebInterface to page scripts; on newer platforms only methods marked
		// @JavascriptInterface, here onClickImg, are callable from the page.
		content.addJavascriptInterface(new WebInterface(), "chjy");
	}

	/**
	 * getNotifyAlbums must fill photos and currentPosition before startNotifyImgBrowerActivity
	 * reads them; onClickImg calls them in that order.
	 */
	class WebInterface {
		private ArrayList<String> photos;
		private int currentPosition = 0;

		@JavascriptInterface
		public void onClickImg(String urls) {
			getNotifyAlbums(urls);
			startNotifyImgBrowerActivity();
		}

		// The last comma-separated entry is the selected position, the rest are image urls
		public void getNotifyAlbums(String urls) {
			// Example: "a.jpg,b.jpg,1" gives currentPosition 1 and photos [a.jpg, b.jpg]. A last
			// entry that is not an integer makes parseInt throw NumberFormatException.
			String[] allPhotos = urls.split(",");
			currentPosition = Integer.parseInt(allPhotos[allPhotos.length - 1]);
			photos = new ArrayList<String>();
			if (allPhotos != null && allPhotos.length > 0) {
				for (int i = 0; i < allPhotos.length; i++) {
					if (i != allPhotos.length - 1) {
						photos.add(allPhotos[i]);
					}
				}
			}
		}

		public void startNotifyImgBrowerActivity() {
			Intent intent = new Intent(mCurrentActivity, NotifyImgBrowerActivity.class);
			// These extra keys are the ones NotifyImgBrowerActivity.initData reads.
			intent.putStringArrayListExtra("medias", photos);
			intent.putExtra("album_position", currentPosition);
			intent.putExtra("notice_id", messageId);
			startActivity(intent);
		}
	}

	/**
	 * Runs after setContentView in initHTML5WebView, so these lookups find views in the inflated
	 * layout.
	 */
	private void initView() {
		View reply = findViewById(R.id.ll_notify_reply);
		reply.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title_name);
		View back = findViewById(R.id.back_hasread);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initTitle() {
		// Depends on title having been assigned in initView.
		title.setText(R.string.title_notify_detial);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		initHTML5WebView(savedInstanceState);
		initView();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	private void tranasmit() {
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();

		try {
			// Pauses the web view through reflection; every reflection failure is swallowed, so
			// nothing happens where the method cannot be found or called.
			Class.forName("android.webkit.WebView").getMethod("onPause").invoke(content, (Object[]) null);
		} catch (ClassNotFoundException cnfe) {
		} catch (NoSuchMethodException nsme) {
		} catch (InvocationTargetException ite) {
		} catch (IllegalAccessException iae) {
		}

	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();

		try {
			Class.forName("android.webkit.WebView").getMethod("onResume").invoke(content, (Object[]) null);
		} catch (ClassNotFoundException cnfe) {
		} catch (NoSuchMethodException nsme) {
		} catch (InvocationTargetException ite) {
		} catch (IllegalAccessException iae) {
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in initHTML5WebView.
		content.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if key is back and webview can go back THEN exit
		if ((keyCode == KeyEvent.KEYCODE_BACK) && content.canGoBack()) {
			this.finish();
			if (content.inCustomView()) {
				content.hideCustomView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// When opened from a notification the screen simply finishes; otherwise it goes through
		// normal back handling.
		if (v.getId() == R.id.back_hasread) {
			if (isNotification) {
				finish();
			} else {
				onBackPressed();
			}
		} else if (v.getId() == R.id.ll_notify_reply) {
			startCommentActivity();
		}
	}

	/**
	 * The dialog is created once and then reused. If the activity is finishing and no dialog
	 * exists yet, nothing is shown.
	 */
	public void showProgressDialog() {
		if (!isFinishing() && progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (progressDialog == null) return;
		progressDialog.setMessage(getString(R.string.tips_webview_loading));
		progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null) progressDialog.dismiss();
	}

	private void startCommentActivity() {
		Intent replyIntent = new Intent(getApplicationContext(), NotifyCommentActivity.class);
		// The comment screen gets the same id this page was opened with.
		replyIntent.putExtra("notice_id", messageId);
		startActivity(replyIntent);
	}
}
