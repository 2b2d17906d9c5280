/*
 * greenDAO master for the account database. It registers the Account, Children, School and Parent
 * DAOs and hands out sessions built from their configs. Its static methods create, drop or migrate
 * those tables. OpenHelper creates all tables on a fresh database at SCHEMA_VERSION 3.
 * DevOpenHelper upgrades an existing database step by step with ALTER TABLE statements, and for
 * any old version other than 1 or 2 it drops and recreates every table, losing stored rows.
 */
package com.lannerio.android.db.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 基础骨架实现类。
 */
public class AccountDaoMaster extends AbstractDaoMaster {
	
	/**
	 * 数据库版本号，升级时通过改变这个常量值来迁移
	 * */
	public static final int SCHEMA_VERSION = 3;

	/** 创建数据库中的所有表 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		// Each DAO issues its own CREATE TABLE; with ifNotExists true the call also succeeds on a
		// database that already has some of these tables.
		AccountDao.createTable(db, ifNotExists);
		ChildrenDao.createTable(db, ifNotExists);
		SchoolDao.createTable(db, ifNotExists);
		ParentDao.createTable(db, ifNotExists);
	}

	/** 删除全部表 */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		AccountDao.dropTable(db, ifExists);
		ChildrenDao.dropTable(db, ifExists);
		SchoolDao.dropTable(db, ifExists);
		ParentDao.dropTable(db, ifExists);
	}

	public AccountDaoMaster(SQLiteDatabase db) {
		// Registering each DAO class fills daoConfigMap, which every session later clones, so all
		// four must be registered before newSession is called.
		super(db, SCHEMA_VERSION);
		registerDaoClass(AccountDao.class);
		registerDaoClass(ChildrenDao.class);
		registerDaoClass(SchoolDao.class);
		registerDaoClass(ParentDao.class);
	}

	@Override
	public AccountDaoSession newSession() {
		// Default sessions use a session-scoped identity cache, so loading the same key twice
		// within one session returns the same entity object.
		return new AccountDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public AccountDaoSession newSession(IdentityScopeType type) {
		return new AccountDaoSession(db, type, daoConfigMap);
	}

	/**
	 * 数据库版本号升级到2
	 * */
	public static void updateFrom1to2(SQLiteDatabase db){
		/*升级account表*/
		String sqlaccount = "ALTER TABLE ACCOUNT" +" ADD COLUMN " + "ROLE TEXT";
		// Adds ROLE to ACCOUNT. SQLite rejects adding a column that already exists, so this
		// migration must run only once per database.
		executeRaw(db, sqlaccount);

		/*升级children表*/
		String[] sqls = {
				"ALTER TABLE CHILDREN" +" ADD COLUMN " + "NICK TEXT",
				"ALTER TABLE CHILDREN" +" ADD COLUMN " + "BIRTH TEXT",
				"ALTER TABLE CHILDREN" +" ADD COLUMN " + "GENDER TEXT",
				"ALTER TABLE CHILDREN" +" ADD COLUMN " + "ROLE TEXT",
				"ALTER TABLE CHILDREN" +" ADD COLUMN " + "ETHNIC TEXT",
				"ALTER TABLE CHILDREN" +" ADD COLUMN " + "AVATAR_URL TEXT",
				"ALTER TABLE CHILDREN" +" ADD COLUMN " + "HEALTH TEXT"};
		// Each statement adds one CHILDREN column; rows that already exist get NULL in the new
		// columns.
		for (String string : sqls) {
			executeRaw(db, string);
		}

		/*增加其他两张表*/
		SchoolDao.createTable(db, true);
		// School and Parent tables first exist at version 2, so they are created with IF NOT
		// EXISTS rather than altered.
		ParentDao.createTable(db, true);
	}

	private static void executeRaw(SQLiteDatabase db,String sql){
		db.execSQL(sql);
	}

	public static void updateFrom2to3(SQLiteDatabase db){
		// Existing children rows receive ALREADY_TIP 0 through the DEFAULT clause instead of NULL.
		String sqlchildren = "ALTER TABLE CHILDREN" +" ADD COLUMN " + "ALREADY_TIP INTEGER DEFAULT 0";
		executeRaw(db, sqlchildren);
	}

	/** 在onUpgrade中按旧版本号逐步升级，未知版本则删除所有的表并重新创建 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Steps are chained by old version, and newVersion is not consulted. For example,
			// going from 1 to 3 adds the ROLE and children columns, creates School and Parent,
			// then adds ALREADY_TIP; going from 2 runs only the last step.
			switch (oldVersion) {
				case 1:
					updateFrom1to2(db);
					updateFrom2to3(db);
					break;
				case 2:
					updateFrom2to3(db);
					break;
				// Any other old version, for example 0 or anything above 2, drops all four tables
				// and rebuilds them at SCHEMA_VERSION, discarding their data.
				default:
					dropAllTables(db, true);
					onCreate(db);
			}
		}
	}

	/** 创建数据库时，在数据库中创建所有的表 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			// Passing SCHEMA_VERSION makes SQLiteOpenHelper call onCreate for a new database and
			// onUpgrade when the stored version is lower.
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// ifNotExists is false because onCreate runs only on a database with no tables yet.
			createAllTables(db, false);
		}
	}

}
