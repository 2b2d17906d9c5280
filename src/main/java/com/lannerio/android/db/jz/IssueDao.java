/*
 * Maps Issue entities to and from the ISSUE table for greenDAO. The ordinals in Properties fix
 * each column's position, and createTable, bindValues and both readEntity forms all follow them,
 * so column 0 is the key and columns 1 to 5 hold the integer fields. Writes bind the fields into a
 * prepared statement. Reads take them back from a cursor at an offset the caller gives. After an
 * insert, the new row id is copied into the entity as its key.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class IssueDao extends AbstractDao<Issue, Long> {
    
    public static final String TABLENAME = "ISSUE";

    /**
     * Each Property gives the ordinal, Java type, field name, primary-key flag and column name.
     * The ordinal is the cursor offset used when reading, and only Cp_issue_id is flagged as the
     * key.
     */
    public static class Properties {
        public final static Property Cp_issue_id = new Property(0, Long.class, "cp_issue_id", true, "CP_ISSUE_ID");
        public final static Property Draft = new Property(1, Integer.class, "draft", false, "DRAFT");
        public final static Property Free = new Property(2, Integer.class, "free", false, "FREE");
        public final static Property Price_level = new Property(3, Integer.class, "price_level", false, "PRICE_LEVEL");
        public final static Property Online = new Property(4, Integer.class, "online", false, "ONLINE");
        public final static Property Updated_at = new Property(5, Integer.class, "updated_at", false, "UPDATED_AT");
    };


    public IssueDao(DaoConfig config) {
        super(config);
    }
    
    public IssueDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of the statement failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CP_ISSUE_ID is an INTEGER PRIMARY KEY, so SQLite treats it as the row id and fills it in
        // when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ISSUE' (" + //
                "'CP_ISSUE_ID' INTEGER PRIMARY KEY ," + // 0: cp_issue_id
                "'DRAFT' INTEGER," + // 1: draft
                "'FREE' INTEGER," + // 2: free
                "'PRICE_LEVEL' INTEGER," + // 3: price_level
                "'ONLINE' INTEGER," + // 4: online
                "'UPDATED_AT' INTEGER);"); // 5: updated_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ISSUE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Issue entity) {
        // Clearing first resets every parameter to NULL, so a null field below stays NULL instead
        // of keeping a value bound for an earlier entity on this reused statement.
        stmt.clearBindings();
 
        Long cp_issue_id = entity.getCp_issue_id();
        if (cp_issue_id != null) {
            // Statement parameters count from 1, so each field binds at its ordinal plus one; for
            // example, draft with ordinal 1 binds at 2.
            stmt.bindLong(1, cp_issue_id);
        }
 
        Integer draft = entity.getDraft();
        if (draft != null) {
            stmt.bindLong(2, draft);
        }
 
        Integer free = entity.getFree();
        if (free != null) {
            stmt.bindLong(3, free);
        }
 
        Integer price_level = entity.getPrice_level();
        if (price_level != null) {
            stmt.bindLong(4, price_level);
        }
 
        Integer online = entity.getOnline();
        if (online != null) {
            stmt.bindLong(5, online);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(6, updated_at);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code can read
        // rows from wider queries; the key sits at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public Issue readEntity(Cursor cursor, int offset) {
        Issue entity = new Issue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_issue_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // draft
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // free
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // price_level
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // online
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // updated_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Issue entity, int offset) {
        // Refills an existing entity in place, with the same offsets and null handling as the
        // constructor form above.
        entity.setCp_issue_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDraft(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFree(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPrice_level(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setOnline(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUpdated_at(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Issue entity, long rowId) {
        // Stores the row id SQLite assigned, so an issue inserted without a key gets its generated
        // id.
        entity.setCp_issue_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Issue entity) {
        // A null entity yields a null key instead of failing.
        return entity != null ? entity.getCp_issue_id() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the DAO run update statements for issues.
        return true;
    }
}
