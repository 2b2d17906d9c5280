/*
 * Declares the database schema at version 4 and creates, drops and upgrades its eight entity
 * tables through the static methods of each generated DAO. The helpers built on SQLiteOpenHelper
 * call createAllTables on a fresh database and run chained step methods when an older version is
 * opened. Each instance registers all eight DAO classes, and newSession hands the resulting
 * configuration map to a CommonDaoSession.
 */
package com.lannerio.android.db.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class CommonDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to the base master, so raising it makes Android call
     * onUpgrade with the stored version as oldVersion.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Tables are created in a fixed order; onCreate passes false here because the database is
        // new and has no tables yet.
        AlbumDao.createTable(db, ifNotExists);
        MediaDao.createTable(db, ifNotExists);
        GroupsDao.createTable(db, ifNotExists);
        GroupsChatDao.createTable(db, ifNotExists);
        ImageDao.createTable(db, ifNotExists);
        KidDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
        PublishScopeDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AlbumDao.dropTable(db, ifExists);
        MediaDao.dropTable(db, ifExists);
        GroupsDao.dropTable(db, ifExists);
        GroupsChatDao.dropTable(db, ifExists);
        ImageDao.dropTable(db, ifExists);
        KidDao.dropTable(db, ifExists);
        NoticeDao.dropTable(db, ifExists);
        PublishScopeDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses; only table creation for a new database is
     * handled here.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Upgrades the schema step by step; unknown old versions fall back to onCreate. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Each case runs every remaining step up to version 4, so an old version of 2 applies
            // updateFrom2to3 and then updateFrom3to4; any other old version goes to onCreate,
            // which creates the tables without dropping existing ones.
            switch (oldVersion) {
				case 1:
					updateFrom1to2(db);
                    updateFrom2to3(db);
                    updateFrom3to4(db);
                    break;
                case 2:
                    updateFrom2to3(db);
                    updateFrom3to4(db);
                    break;
                case 3:
                    updateFrom3to4(db);
                    break;
				default:
					onCreate(db);
					break;
			}
        }
        
    }
    
	private static void updateFrom1to2(SQLiteDatabase db) {
        // Dropping and recreating the table discards every stored notice row.
        NoticeDao.dropTable(db, true);
        NoticeDao.createTable(db, true);
	}

	private static void updateFrom2to3(SQLiteDatabase db) {
        PublishScopeDao.createTable(db, true);
        // Adds the column in place so existing album rows are kept; for those rows SCOPE reads as
        // NULL.
        String sql = "ALTER TABLE ALBUM ADD COLUMN SCOPE TEXT";
        executeRaw(db, sql);
	}

	private static void updateFrom3to4(SQLiteDatabase db) {
        // Only ImageDao uses the if-not-exists form alone; the group tables are dropped first, so
        // their rows are cleared.
        ImageDao.createTable(db, true);

        GroupsDao.dropTable(db, true);
        GroupsDao.createTable(db, true);

        GroupsChatDao.dropTable(db, true);
        GroupsChatDao.createTable(db, true);
	}

	private static void executeRaw(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

    /**
     * Creates a new {@link CommonDaoMaster}
     * 
     * @param db
     *            The database
     */
    public CommonDaoMaster(SQLiteDatabase db) {
        // Each registered class gets an entry in daoConfigMap, and CommonDaoSession looks up all
        // eight entries by class.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AlbumDao.class);
        registerDaoClass(MediaDao.class);
        registerDaoClass(GroupsDao.class);
        registerDaoClass(GroupsChatDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(KidDao.class);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(PublishScopeDao.class);
    }

    @Override
    public CommonDaoSession newSession() {
        // The no-argument form uses session-wide identity scope, so each session gets its own
        // entity cache.
        return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CommonDaoSession newSession(IdentityScopeType type) {
        return new CommonDaoSession(db, type, daoConfigMap);
    }

}
