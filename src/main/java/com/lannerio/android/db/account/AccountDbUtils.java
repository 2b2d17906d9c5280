/*
 * Account table helper built on a DBManager's account session, with ChildrenDbUtils used to attach
 * or save an account's kids. Reads filter either by user_id or by islogin equal to 1, and they
 * return the first match or null. Writes first look up the stored row by user_id: when one exists,
 * its primary key is reused and the row is updated; otherwise a new row is inserted.
 */
package com.lannerio.android.db.account;

import com.lannerio.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**通过dbmanager创建的accountDao的数据操作对象 */
public class AccountDbUtils {

	private AccountDao mAccountDao;
	private ChildrenDbUtils mChildrenDbUtils;

	public AccountDbUtils(DBManager dbmanager) {
		// With a null manager both fields stay null, and later queries throw NullPointerException.
		if (dbmanager != null) {
			mAccountDao = dbmanager.getAccountDaoSession().getAccountDao();
			mChildrenDbUtils = new ChildrenDbUtils(dbmanager);
		}
	}

	/**
	 * 通过账号id查询用户
	 *@param user_id 用户id
	 *@param includechildren true 表示关联查询出人的children
	 */
	public Account queryByUserId(long user_id, boolean includechildren){
		QueryBuilder<Account> qb = mAccountDao.queryBuilder().where(AccountDao.Properties.User_id.eq(user_id));
		List<Account> result = qb.list();
		// Only the first matching row is used; extra rows for the same user_id are ignored.
		if (result != null && result.size() > 0) {
			if (includechildren) {
				result.get(0).kids = mChildrenDbUtils.queryAllChildrenByUserId(user_id);
			}
			return result.get(0);
		}
		return null;
	}

	/** 查询出当前正在登录状态的数据实体*/
	public Account getCurrentLoginAccount(){
		QueryBuilder<Account> qb = mAccountDao.queryBuilder().where(AccountDao.Properties.Islogin.eq(1));
		List<Account> result = qb.list();
		if (result != null && result.size() > 0) {
			// islogin 1 marks the current account; its kids are attached, each with parents and
			// schools, before it is returned.
			result.get(0).kids = mChildrenDbUtils.queryAllChildrenByUserId(result.get(0).getUser_id().intValue());
			return result.get(0);
		}

		return null;
	}
	/**
	 * 更新账号，保留本地已有的id、token、user_id和登录状态
	 */
	public void updateAccount(Account account) {
		if (account != null) {
			/**根据账户id先在库里找相应的账号信息==mLocal。不存在则insert,已存在，只替换信息*/
			Account mLocal = queryByUserId(account.getUser_id().intValue(), false);
			if (mLocal != null) {
				account.setId(mLocal.getId());
				account.setToken(mLocal.getToken());
				account.setUser_id(mLocal.getUser_id());
				account.setIslogin(mLocal.getIslogin());
				mAccountDao.update(account);
			}else {
				mAccountDao.insert(account);
			}
		}
	}
	/**
	 * 插入或更新账号，可选同时保存children
	 */
	public void insertAccount(Account account, boolean isInsertchildren) {
		if (account != null) {
			/**根据账户id先在库里找相应的账号信息==mLocal。不存在则insert,已存在，只替换信息*/
			Account mLocal = queryByUserId(account.getUser_id().intValue(), false);
			if (mLocal != null) {
				account.setId(mLocal.getId());
				// Unlike updateAccount, only the primary key is carried over, so the incoming
				// token and islogin replace the stored ones.
				mAccountDao.update(account);
			}else {
				mAccountDao.insert(account);
			}
			/**将children也保存下来*/
			if (isInsertchildren) {
				// Children are saved only when the list is non-empty; each one goes through
				// insertChildren, which also saves its schools and parents.
				if (account.kids != null && account.kids.size() > 0) {
					account.resetChildrenUserId();
					mChildrenDbUtils.bulkInsert(account.kids);
				}
			}
		}
	}

	/**
	 * 不再登录的用户信息删除出去 
	 */
	public void loginOut(Account account){
		// Removes only the account row through the DAO; this method does not touch children,
		// schools or parents.
		mAccountDao.delete(account);
	}
	
}
