/*
 * Process-wide holder that builds and wires the app's managers once from an Android Context.
 * Construction order matters: the account database is opened first, AccountManager reads the user
 * UUID from it, and the main database is then opened for that UUID. Screen size is stored in
 * statics, with width always the shorter side. loginOut drops the managers and the singleton, so
 * the next initialize builds a fresh one.
 */
package com.lannerio.android;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.manager.AccountManager;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.manager.DBManager;
import com.lannerio.android.manager.NetManager;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.manager.SplitClassDbSaveManager;
import com.lannerio.android.utils.BitmapCache;
import com.lannerio.android.utils.NotificationUtils;
import com.lannerio.android.utils.localcache.ImageFetcher;

public class AppContext {

	/**
	 * Null before initialize and again after loginOut.
	 */
	private static AppContext instance = null;;

	public DBManager mDbManager = null;
	public AccountManager mAccountManager = null;
	public NetManager mNetManager = null;
	public SettingManager mSettingManager = null;
	public AppTipsManager mAppTipsManager = null;
	protected Context mContext = null;
	private DataBroadcast mBroadcast = null;
	public SplitClassDbSaveManager mSplitClassSaveManager;
	public ImageFetcher mImageFetcher;
	public NotificationUtils mNotificationUtils;
	public static int mScreenWidth;
	public static int mScreenHeight;
	/**
	 * Static, so it outlives loginOut and is reused by the next instance.
	 */
	public static BitmapCache mBitmapCache;

	private AppContext(Context context) {
		mContext = context;
		if (mBitmapCache == null)
			mBitmapCache = BitmapCache.getInstance();
		if (mBroadcast == null) {
			mBroadcast = new DataBroadcast(mContext);
		}
		if (mDbManager == null) {
			mDbManager = new DBManager(mContext);
		}
		// Runs before AccountManager is created, because getUUid() on the next lines depends on
		// the account database.
		mDbManager.initAccountDb();
		if (mAccountManager == null) {
			mAccountManager = new AccountManager(mDbManager);
		}
		// Opens the user-specific database once the account UUID is known.
		mDbManager.init(mAccountManager.getUUid());

		if (mSplitClassSaveManager == null) {
			mSplitClassSaveManager = new SplitClassDbSaveManager();
			// Gets the same DBManager so split-class saves go to the current user's database.
			mSplitClassSaveManager.init(mDbManager);
		}

		if (mNetManager == null) {
			mNetManager = new NetManager(mContext);
		}
		if (mSettingManager == null) {
			mSettingManager = new SettingManager(mAccountManager);
		}
		if (mAppTipsManager == null) {
			mAppTipsManager = new AppTipsManager(mContext);
		}

		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		// Normalizes orientation: a 1920x1080 landscape display gives mScreenWidth 1080 and
		// mScreenHeight 1920.
		if (display.getWidth() > display.getHeight()) {
			mScreenWidth = display.getHeight();
			mScreenHeight = display.getWidth();
		} else {
			mScreenWidth = display.getWidth();
			mScreenHeight = display.getHeight();
		}

		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(mContext);
			// The fetcher shares the static bitmap cache.
			mImageFetcher.setImageCache(mBitmapCache);
			mImageFetcher.setImageFadeIn(true);
		}

		if (mNotificationUtils == null) {
			mNotificationUtils = new NotificationUtils(mContext);
		}
	}

	/**
	 * Only the first call, or the first after loginOut, builds an instance; later calls ignore
	 * their context.
	 */
	public static void initialize(Context context) {
		if (instance == null) {
			instance = new AppContext(context);
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * Re-runs the database init with the current account UUID, for example after the account
	 * changes; does nothing after loginOut cleared the account manager.
	 */
	public void init() {
		if (mAccountManager != null)
			mDbManager.init(mAccountManager.getUUid());
	}

	/**
	 * 获取广播
	 * 
	 * */
	public DataBroadcast getBroadcast() {
		return mBroadcast;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 发送广播
	 * 
	 * @param action
	 *            广播action
	 */
	public void sendBroadcast(String action, int status, Bundle extras) {
		// Safe only on a live instance, since the constructor always creates mBroadcast.
		mBroadcast.sendBroadcast(action, status, extras);
	}

	public void sendBroadcast(String action, int status) {
		this.sendBroadcast(action, status, null);
	}

	/**
	 * 获取拆班相关服务
	 */
	public SplitClassDbSaveManager getSplitSaveManager() {
		// Recreated lazily after loginOut set it to null, but without the init(mDbManager) call
		// the constructor makes.
		if (mSplitClassSaveManager == null) {
			mSplitClassSaveManager = new SplitClassDbSaveManager();
		}
		return mSplitClassSaveManager;
	}

	/**
	 * Drops the managers and the singleton; getInstance returns null until initialize runs again.
	 */
	public void loginOut() {
		mNetManager = null;
		mSettingManager = null;
		mSplitClassSaveManager = null;
		mAccountManager = null;
		mDbManager = null;
		instance = null;
	}
}
