/*
 * Opens greenDAO databases and keeps their SQLiteDatabase, DaoMaster and DaoSession in static
 * fields, so every DBManager shares the last ones opened. The account database has one fixed name
 * and is opened lazily. The common and jz databases are per user, named from a user id, and are
 * reopened by each init call. The session getters open on first use, taking the id from
 * AccountManager.getUUid, which is 0 when no one is logged in.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.AccountDaoMaster;
import com.lannerio.android.db.account.AccountDaoSession;
import com.lannerio.android.db.common.CommonDaoMaster;
import com.lannerio.android.db.common.CommonDaoSession;
import com.lannerio.android.db.jz.JZ_DaoMaster;
import com.lannerio.android.db.jz.JZ_DaoSession;

public class DBManager {

	private static final String TAG = "DBManager";
	public final static String ACCOUNT_DATABASENAME = "account";
	/*account database*/
	public static SQLiteDatabase mAccountDb;
	public static AccountDaoSession mAccountDaoSession;
	public static AccountDaoMaster mAccountDaoMaster;
	
	/*通用数据库*/
	public static SQLiteDatabase mCommonDb;
	public static CommonDaoSession mCommonDaoSession;
	public static CommonDaoMaster mCommonDaoMaster;
	
	/*今幼数据库*/
	public static SQLiteDatabase mJzDb;
	public static JZ_DaoSession mJzDaoSession;
	public static JZ_DaoMaster mJzDaoMaster;
	
	/*上下文*/
	public Context mContext;
	
	
	/**
	 * 构造函数
	 * @param context
	 */
	public DBManager(Context context) {
		mContext = context;
	}

	/**
	 * 初始化数据库
	 * @param uuid
	 */
	public void init(int uuid) {
		// Each call builds new helpers and overwrites the static handles, so sessions fetched
		// before a call with a different uuid still point at the earlier files.
		CommonDaoMaster.DevOpenHelper helper = new CommonDaoMaster.DevOpenHelper(
				mContext, getDatabaseName(uuid), null);
		mCommonDb = helper.getWritableDatabase();
		mCommonDaoMaster = new CommonDaoMaster(mCommonDb);
		mCommonDaoSession = mCommonDaoMaster.newSession();
		
		JZ_DaoMaster.DevOpenHelper jzhelper = new JZ_DaoMaster.DevOpenHelper(
				mContext, getJZDatabaseName(uuid), null);
		mJzDb = jzhelper.getWritableDatabase();
		mJzDaoMaster = new JZ_DaoMaster(mJzDb);
		mJzDaoSession = mJzDaoMaster.newSession();
	}
	
	/**
	 * 初始化账户数据库
	 */
	public void initAccountDb() {
		AccountDaoMaster.DevOpenHelper helper = new AccountDaoMaster.DevOpenHelper(
				mContext, ACCOUNT_DATABASENAME, null);
		mAccountDb = helper.getWritableDatabase();
		mAccountDaoMaster = new AccountDaoMaster(mAccountDb);
		mAccountDaoSession = mAccountDaoMaster.newSession();
	}

	/**
	 * 获取AccountDaoSession
	 * @return
	 */
	public AccountDaoSession getAccountDaoSession() {
		// The check is on the static session, so only the first caller across all instances opens
		// the account database.
		if (mAccountDaoSession == null) {
			initAccountDb();
		}
		return mAccountDaoSession;
	}

	/**
	 * 获取CommonDaoSession
	 * @return
	 */
	public CommonDaoSession getCommonDaoSession() {
		if (mCommonDaoSession == null) {
			// Opens both per-user databases even though only the common session was asked for;
			// with no login the id is 0, giving "0_common".
			init(AppContext.getInstance().mAccountManager.getUUid());
		}
		return mCommonDaoSession;
	}

	/**
	 * 获取JZ_DaoSession
	 * @return
	 */
	public JZ_DaoSession getJzDaoSession() {
		if(mJzDaoSession == null) {
			init(AppContext.getInstance().mAccountManager.getUUid());
		}
		return mJzDaoSession;
	}
	/**
	 * 获取数据库名称
	 * @param uuid
	 * @return
	 */
	private String getDatabaseName(int uuid) {
		// For uuid 42 this yields "42_common"; getJZDatabaseName builds "42_jz" the same way.
		StringBuilder sb = new StringBuilder();
		sb.append(uuid).append("_").append("common");
		return sb.toString();
	}
	
	private String getJZDatabaseName(int uuid) {
		StringBuilder sb = new StringBuilder();
		sb.append(uuid).append("_").append("jz");
		return sb.toString();
	}
	
}
