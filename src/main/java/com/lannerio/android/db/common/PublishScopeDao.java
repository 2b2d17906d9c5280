/*
 * Maps PublishScope beans to a three-column SQLite table through greenDAO's hooks for binding
 * parameters, reading rows and writing keys back. The local id is the primary key, and SQLite
 * assigns it when it is null; title and scope are free text. The Property ordinals, the
 * createTable column order, the bind indices and the cursor offsets all follow the id, title,
 * scope order.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PUBLISH_SCOPE".
*/
public class PublishScopeDao extends AbstractDao<PublishScope, Long> {

    public static final String TABLENAME = "PUBLISH_SCOPE";

    /**
     * Properties of entity PublishScope.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 maps to cursor offset 0 and bind index 1; Title and Scope follow at ordinals 1
         * and 2 with bind indices 2 and 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Scope = new Property(2, String.class, "scope", false, "SCOPE");
    };


    public PublishScopeDao(DaoConfig config) {
        super(config);
    }
    
    public PublishScopeDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, repeated schema setup leaves an existing table and its rows
        // untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUBLISH_SCOPE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'SCOPE' TEXT);"); // 2: scope
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUBLISH_SCOPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PublishScope entity) {
        // Cleared so that a null title or scope is stored as NULL rather than the value a reused
        // statement held before.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id lets SQLite pick the next row id for the INTEGER PRIMARY KEY column,
            // which updateKeyAfterInsert then stores in the entity.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(3, scope);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublishScope readEntity(Cursor cursor, int offset) {
        // Reads three columns from offset onward: with offset 0, id comes from column 0, title
        // from 1 and scope from 2; SQL NULL stays null.
        PublishScope entity = new PublishScope( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // scope
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublishScope entity, int offset) {
        // Overwrites all three fields of the given instance, the id included, from the same cursor
        // positions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setScope(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublishScope entity, long rowId) {
        // Keeps the entity's id in step with the row it was just written to.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublishScope entity) {
        // Returns null for a null entity, and also for a scope that was never given an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
