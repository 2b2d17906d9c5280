/*
 * Defines the database schema at version 3 for seven entity tables and builds sessions over it.
 * createAllTables and dropAllTables call each DAO's own table method. The constructor registers
 * each DAO class so its config lands in daoConfigMap, and newSession hands that map to a
 * JZ_DaoSession. OpenHelper creates the tables on a fresh database, while DevOpenHelper applies
 * ALTER TABLE steps when an older database is opened.
 */
package com.lannerio.android.db.jz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class JZ_DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, which compares it with the version stored in the database file
     * to choose between onCreate and onUpgrade.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        IssueDao.createTable(db, ifNotExists);
        ArticleDao.createTable(db, ifNotExists);
        HomeworkDao.createTable(db, ifNotExists);
        HomeworkArticleDao.createTable(db, ifNotExists);
        MediaAlbumDao.createTable(db, ifNotExists);
        MediaAlbumTrackDao.createTable(db, ifNotExists);
        QaDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        IssueDao.dropTable(db, ifExists);
        ArticleDao.dropTable(db, ifExists);
        HomeworkDao.dropTable(db, ifExists);
        HomeworkArticleDao.dropTable(db, ifExists);
        MediaAlbumDao.dropTable(db, ifExists);
        MediaAlbumTrackDao.dropTable(db, ifExists);
        QaDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies only onCreate; a subclass must provide onUpgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because onCreate runs only on a database with no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** Upgrades older schemas step by step; unknown versions get the tables created. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Steps run in order from the stored version. For example, a version 1 file gets the
            // media columns and then the QA columns, ending at version 3, while a version 2 file
            // gets only the QA columns.
            switch (oldVersion) {
            case 1:
                updateFrom1to2(db);
                updateFrom2to3(db);
                break;
            case 2:
                updateFrom2to3(db);
                break;
            default:
                onCreate(db);
                break;
            }
        }
    }

    /**
     * Registration builds one DaoConfig per DAO class; JZ_DaoSession looks each one up in
     * daoConfigMap, so every DAO it uses must be registered here.
     */
    public JZ_DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(IssueDao.class);
        registerDaoClass(ArticleDao.class);
        registerDaoClass(HomeworkDao.class);
        registerDaoClass(HomeworkArticleDao.class);
        registerDaoClass(MediaAlbumDao.class);
        registerDaoClass(MediaAlbumTrackDao.class);
        registerDaoClass(QaDao.class);
    }
    
    @Override
    public JZ_DaoSession newSession() {
        // Defaults to a session-wide identity scope, so within one session the same key returns
        // the same cached object.
        return new JZ_DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public JZ_DaoSession newSession(IdentityScopeType type) {
        return new JZ_DaoSession(db, type, daoConfigMap);
    }

    private static void updateFrom1to2(SQLiteDatabase db) {
        // The DEFAULT fills 'audio' into rows already present, matching the field default in
        // MediaAlbum.
        String sql = "ALTER TABLE MEDIA_ALBUM ADD COLUMN MEDIA_TYPE TEXT DEFAULT 'audio'";
        executeRaw(db, sql);
        
        String sql1 = "ALTER TABLE MEDIA_ALBUM_TRACK ADD COLUMN MEDIA_TYPE TEXT DEFAULT 'audio'";
        executeRaw(db, sql1);
        
        String sql2 = "ALTER TABLE MEDIA_ALBUM_TRACK ADD COLUMN VIDEO_URL TEXT";
        // This column has no default, so existing tracks get NULL here.
        executeRaw(db, sql2);
    }
    
    private static void updateFrom2to3(SQLiteDatabase db) {
        String sql = "ALTER TABLE QA ADD COLUMN GENDER TEXT ";
        executeRaw(db, sql);
        
        String sql1 = "ALTER TABLE QA ADD COLUMN BIRTH TEXT ";
        executeRaw(db, sql1);
        
    }
    
    private static void executeRaw(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}
