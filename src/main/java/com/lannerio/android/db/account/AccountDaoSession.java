/*
 * greenDAO session over the account database that owns one DAO each for Account, Children, School
 * and Parent. The constructor clones each registered DaoConfig so that this session gets its own
 * identity scope, then builds the DAOs from those clones and registers them by entity class. clear
 * empties those per-session caches, and the getters return the DAO instances this session built.
 */
package com.lannerio.android.db.account;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Account库的Session，所有Dao都注册进来，统一调度 */
public class AccountDaoSession extends AbstractDaoSession {

	private final DaoConfig accountDaoConfig;
	private final DaoConfig childrenDaoConfig;
	private final DaoConfig schoolDaoConfig;
	private final DaoConfig parentDaoConfig;
	
	private final AccountDao accountDao;
	private final ChildrenDao childrenDao;
	private final SchoolDao schoolDao;
	private final ParentDao parentDao;

	/**
	 * 按给定的IdentityScopeType创建Session */
	public AccountDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		/** 一个Dao一个DaoConfig*/
		accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
		accountDaoConfig.initIdentityScope(type);
		childrenDaoConfig = daoConfigMap.get(ChildrenDao.class).clone();
		childrenDaoConfig.initIdentityScope(type);
		schoolDaoConfig = daoConfigMap.get(SchoolDao.class).clone();
		schoolDaoConfig.initIdentityScope(type);
		parentDaoConfig = daoConfigMap.get(ParentDao.class).clone();
		parentDaoConfig.initIdentityScope(type);

		/** 通过DaoConfig创建各个Dao */
		accountDao = new AccountDao(accountDaoConfig, this);
		childrenDao = new ChildrenDao(childrenDaoConfig, this);
		schoolDao = new SchoolDao(schoolDaoConfig,this);
		parentDao = new ParentDao(parentDaoConfig,this);

		/** 最后将实体类的dao加入到Session联动起来 */
		registerDao(Account.class, accountDao);
		registerDao(Children.class, childrenDao);
		registerDao(School.class, schoolDao);
		registerDao(Parent.class, parentDao);
	}

	/** 清空各Dao的缓存 */
	public void clear() {
		// Empties only the in-memory entity caches, not the database, so later loads read fresh
		// rows; this relies on a real scope type, since greenDAO leaves the scope null for
		// IdentityScopeType.None.
		accountDaoConfig.getIdentityScope().clear();
		childrenDaoConfig.getIdentityScope().clear();
		schoolDaoConfig.getIdentityScope().clear();
		parentDaoConfig.getIdentityScope().clear();
	}

	public AccountDao getAccountDao() {
		return accountDao;
	}
	public ChildrenDao getChildrenDao() {
		return childrenDao;
	}
	public SchoolDao getSchoolDao(){
		return schoolDao;
	}
	public ParentDao getParentDao(){
		return parentDao;
	}
}
