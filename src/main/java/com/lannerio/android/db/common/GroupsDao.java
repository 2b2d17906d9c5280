/*
 * Maps Groups entities to the GROUPS SQLite table for greenDAO. Properties gives each column's
 * index, Java type and SQL name. createTable builds the columns in that same order, and bindValues
 * and both readEntity methods depend on it: they bind at 1-based positions 1 to 7 and read from
 * cursor offset plus 0 to 6. The primary key G_CGROUP_ID is the entity's group id, so after an
 * insert the new row id is written back into the entity.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GROUPS".
*/
public class GroupsDao extends AbstractDao<Groups, Long> {

    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Groups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals here must stay aligned with the column order in createTable and the positions
         * used in bindValues and readEntity; ordinal 0 is the primary key.
         */
        public final static Property G_cgroup_id = new Property(0, Long.class, "g_cgroup_id", true, "G_CGROUP_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Unread = new Property(3, Integer.class, "unread", false, "UNREAD");
        public final static Property Local_unread = new Property(4, Integer.class, "local_unread", false, "LOCAL_UNREAD");
        public final static Property Version = new Property(5, Integer.class, "version", false, "VERSION");
        public final static Property P2p = new Property(6, Integer.class, "p2p", false, "P2P");
    };


    public GroupsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form gives the base class access to the owning CommonDaoSession.
     */
    public GroupsDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the call succeeds on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid, so inserting a null
        // key assigns a new id.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS' (" + //
                "'G_CGROUP_ID' INTEGER PRIMARY KEY ," + // 0: g_cgroup_id
                "'TITLE' TEXT," + // 1: title
                "'AVATAR' TEXT," + // 2: avatar
                "'UNREAD' INTEGER," + // 3: unread
                "'LOCAL_UNREAD' INTEGER," + // 4: local_unread
                "'VERSION' INTEGER," + // 5: version
                "'P2P' INTEGER);"); // 6: p2p
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        // Clearing first means a null field leaves its parameter unbound, which SQLite stores as
        // NULL rather than a value left over from the previous entity.
        stmt.clearBindings();
 
        Long g_cgroup_id = entity.getG_cgroup_id();
        if (g_cgroup_id != null) {
            // Bind positions are 1-based while Property ordinals are 0-based, so ordinal n binds
            // at position n + 1.
            stmt.bindLong(1, g_cgroup_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(4, unread);
        }
 
        Integer local_unread = entity.getLocal_unread();
        if (local_unread != null) {
            stmt.bindLong(5, local_unread);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(6, version);
        }
 
        Integer p2p = entity.getP2p();
        if (p2p != null) {
            stmt.bindLong(7, p2p);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every read when this entity's columns do not start at cursor index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that SQL NULL becomes a null boxed value rather
        // than 0 or an empty string.
        Groups entity = new Groups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_cgroup_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unread
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // local_unread
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // version
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // p2p
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructing
        // form.
        entity.setG_cgroup_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnread(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLocal_unread(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setP2p(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Groups entity, long rowId) {
        // Example: a Groups inserted with a null id and stored as rowid 12 has its g_cgroup_id set
        // to 12, and 12 is returned.
        entity.setG_cgroup_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Groups entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getG_cgroup_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls for this entity type.
        return true;
    }
    
}
