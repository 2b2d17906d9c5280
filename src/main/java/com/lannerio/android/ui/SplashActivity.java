/*
 * Shows the splash layout for a fixed delay, then routes the user either to a main tabs screen or
 * to login, starting a background version check on the way out. initData initializes the
 * application context, builds the account DB helper and posts one delayed message. The handler
 * reacts to that message by starting CheckUpdateTask and calling init, which uses isHasLogined to
 * pick the target and then finishes this activity. onDestroy removes the pending message, so a
 * splash closed before the delay never navigates.
 */
package com.lannerio.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.net.handler.UpdateHandler;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

public class SplashActivity extends BaseActivity {
	private static final int START_MAIN_TAB = 0x01;
	/**
	 * Delay in milliseconds before the handler routes the user.
	 */
	private static final int SPLASH_DISPLAY_TIME = 1500;

	private Dialog mUpdateAlertDialog;

	private AccountDbUtils mAccountDbUtils;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		//初始化
		AppContext.initialize(getApplicationContext());

		// Reads mDbManager from AppContext's instance, so it comes after the initialize call
		// above.
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance()
				.mDbManager);

		MobclickAgent.openActivityDurationTrack(false);

		handler.sendEmptyMessageDelayed(START_MAIN_TAB, SPLASH_DISPLAY_TIME);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	/**
	 * Counts as logged in only when a current login account exists and its kids field is non-null.
	 * In that case it also reports the login to the account manager, so the check has a side
	 * effect.
	 */
	private boolean isHasLogined() {
		boolean result = false;
		Account currentaccount = mAccountDbUtils.getCurrentLoginAccount();
		if (currentaccount != null && currentaccount.kids != null) {
			AppContext.getInstance().mAccountManager
					.LoginSuccess(currentaccount, true);
			result = true;
		}
		return result;

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case START_MAIN_TAB:
					new CheckUpdateTask().execute();
					init();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Config.IS_CP picks the fragment-based or the plain main tabs screen. Both targets use
	 * FLAG_ACTIVITY_CLEAR_TOP, and finish removes the splash from the back stack.
	 */
	public void init() {
		if (isHasLogined()) {
			Intent intent;
			if (Config.IS_CP) {
				intent = new Intent(mCurrentActivity, MainTabsFragmentActivity.class);
			} else {
				intent = new Intent(mCurrentActivity, MainTabsActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		} else {
			Intent intent = new Intent(mCurrentActivity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(START_MAIN_TAB);
		if (mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing()) {
			mUpdateAlertDialog.cancel();
		}
	}

	class CheckUpdateTask extends AsyncTask<Void, Void, UpdateHandler> {
		@Override
		protected UpdateHandler doInBackground(Void... params) {
			return checkNewVersion();
		}

		@Override
		protected void onPostExecute(UpdateHandler result) {
			super.onPostExecute(result);
			// Broadcasts only when a parsed reply carries code e0000 (case ignored). A null
			// result, from no network or an empty body, sends nothing.
			if (result != null && result.code.equalsIgnoreCase("e0000")) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("updateinfo", result.data);
				AppContext.getInstance().sendBroadcast("check_update",
						1048581, bundle);
			}
		}

		/**
		 * Sends GET current_version with the app version name and a so_timeout of 5000, then
		 * parses a non-empty reply with Gson.
		 */
		private UpdateHandler checkNewVersion() {
			UpdateHandler handler = null;
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("ver",
						UIUtils.getAppVersionName(mCurrentActivity));
				params.put("so_timeout", "5000");
				String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("current_version", params);
				if (!TextUtils.isEmpty(result)) {
					LogUtils.e("splashActivity", "---" + result);
					handler = new Gson().fromJson(result, UpdateHandler.class);
				}
			}
			return handler;
		}

	}

}
