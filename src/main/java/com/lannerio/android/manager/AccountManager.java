/*
 * Keeps the logged-in account in a static field shared by every instance and loads it lazily from
 * the account database. The auth token and user id are derived from that account. LoginSuccess
 * caches the account, stores it if needed, reopens the per-user databases through AppContext's
 * DBManager, and then rebuilds the split-save and setting managers. LoginOut only drops the cached
 * account.
 */
package com.lannerio.android.manager;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;

/**
 * 
 * 账户管理类
 */
public class AccountManager {
	/**
	 * Fallback token returned by getAuthToken when no account is cached or stored.
	 */
	private String mAuthToken;
	/**
	 * Passed to the first DBManager.init in LoginSuccess; nothing shown changes it from 0, so that
	 * call opens "0_common" and "0_jz".
	 */
	private int mUuid = 0;
	private AccountDbUtils mAccountDbUtils;

	/**
	 * 当前登陆用户
	 */
	private static Account mCurrentAccount = null; 

	/**
	 * 构造函数
	 *
	 * @param dbManager
	 */
	public AccountManager(DBManager dbManager){		
		mAuthToken = "YOUR_DEFAULT_AUTH_TOKEN";
		mAccountDbUtils = new AccountDbUtils(dbManager);
	}

	/**
	 * 获取当前登陆用户
	 * @return
	 */
	public Account getCurrentAccount() {
		// A null result is not cached, so until an account exists the database is queried on every
		// call.
		if (mCurrentAccount == null) {
			mCurrentAccount = mAccountDbUtils.getCurrentLoginAccount();
		}
		
		return mCurrentAccount;
	}

	/**
     * 获取账户数据库工具类
     * @return
     */
    public AccountDbUtils getAccountDbUtils(){
        if(mAccountDbUtils == null)
        	mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        
        return mAccountDbUtils;
    }

	/**
	 * @return the mAuthToken
	 */
	public String getAuthToken() {
		if(getCurrentAccount() != null)
			return getCurrentAccount().getToken();
		else
			return mAuthToken;
	}

	/**
	 * @return 当前用户id，未登录时为0
	 */
	public int getUUid() {
		// DBManager builds database names from this value, so 0 selects the "0_common" and "0_jz"
		// files.
		if(getCurrentAccount()!=null)
			return getCurrentAccount().getUser_id().intValue();
		else
			return 0;
	}

	/**
	 * 登录成功后保存账户并初始化数据库
	 */
	public void LoginSuccess(Account account,boolean isLogined) {
		if (account != null) {

			account.setIslogin(1);
			mCurrentAccount = account;
			AppContext.getInstance().mDbManager.init(mUuid);
			// 数据库插入这个帐号

			if(!isLogined && account != null) {
				// When isLogined is true the account is taken as already stored and is not
				// inserted again.
				mAccountDbUtils.insertAccount(account, true);
			}
			// mCurrentAccount is already set, so for user id 42 this opens "42_common" and
			// "42_jz". The split-save manager is set up after this, so it receives the DBManager
			// with those databases open.
			AppContext.getInstance().mDbManager.init(getUUid());
			//初始化分批保存
			AppContext.getInstance().getSplitSaveManager()
			.init(AppContext.getInstance().mDbManager);
			//初始化提醒
			AppContext.getInstance().mSettingManager = new SettingManager();
			
		}
	}

	public void LoginOut() {
		mCurrentAccount = null;
	}

	public void switchClass(int classesid) {

	}

	public int getClassId() {
		return 0;
	}

	public boolean isCurrentClass(int classesid) {
		return true;
	}

	public int getCurrentClassesId() {
		return 0;
	}
	
	/**
	 * Reads the database rather than the static cache, so LoginOut does not change its answer.
	 */
	public boolean isHasLogined(){
		boolean isLogined = false;
		Account currentaccount = mAccountDbUtils.getCurrentLoginAccount();
		if (currentaccount != null) {
			isLogined = true;
		}
		return isLogined;
	}

}
