/*
 * Persists GroupsChat objects in the GROUPS_CHAT table, eleven columns keyed by a Long ID, through
 * greenDAO's AbstractDao. bindValues pushes an entity into statement parameters 1 to 11, and
 * readKey and the two readEntity methods pull it back from cursor columns offset + 0 to offset +
 * 10. The column order in Properties, createTable, bindValues and readEntity is one sequence and
 * must stay aligned. Its G_CHAT_ID and LOCAL_ID columns have the same names as two columns of the
 * IMAGE table.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUPS_CHAT".
*/
public class GroupsChatDao extends AbstractDao<GroupsChat, Long> {

    public static final String TABLENAME = "GROUPS_CHAT";

    /**
     * Properties of entity GroupsChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; only Id
         * is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property G_chat_id = new Property(1, Integer.class, "g_chat_id", false, "G_CHAT_ID");
        public final static Property Sender = new Property(2, String.class, "sender", false, "SENDER");
        public final static Property Sender_id = new Property(3, Integer.class, "sender_id", false, "SENDER_ID");
        public final static Property Cg_id = new Property(4, Integer.class, "cg_id", false, "CG_ID");
        public final static Property Avatar_url = new Property(5, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Created_at = new Property(6, Integer.class, "created_at", false, "CREATED_AT");
        public final static Property Text = new Property(7, String.class, "text", false, "TEXT");
        /**
         * Unlike Album's TYPE, this type is an Integer stored in an INTEGER column.
         */
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        public final static Property Local_id = new Property(9, Integer.class, "local_id", false, "LOCAL_ID");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
    };


    public GroupsChatDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes a CommonDaoSession, the same session type as AlbumDao and ImageDao.
     */
    public GroupsChatDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes the call a no-op when GROUPS_CHAT already exists; false makes it
        // fail in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY is the SQLite row id, so inserting with ID unbound creates a new
        // id that updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS_CHAT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'G_CHAT_ID' INTEGER," + // 1: g_chat_id
                "'SENDER' TEXT," + // 2: sender
                "'SENDER_ID' INTEGER," + // 3: sender_id
                "'CG_ID' INTEGER," + // 4: cg_id
                "'AVATAR_URL' TEXT," + // 5: avatar_url
                "'CREATED_AT' INTEGER," + // 6: created_at
                "'TEXT' TEXT," + // 7: text
                "'TYPE' INTEGER," + // 8: type
                "'LOCAL_ID' INTEGER," + // 9: local_id
                "'STATUS' INTEGER);"); // 10: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that isn't there raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS_CHAT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupsChat entity) {
        // Clears the previous entity's bindings on a reused statement; fields that are null below
        // are then left unbound and written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, so Id, ordinal 0, is parameter 1 and status, ordinal 10, is
            // parameter 11.
            stmt.bindLong(1, id);
        }
 
        Integer g_chat_id = entity.getG_chat_id();
        if (g_chat_id != null) {
            // Integer values are widened to long for binding; a g_chat_id of 42, for example, is
            // bound as 42L.
            stmt.bindLong(2, g_chat_id);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            // Text fields use bindString; a null sender is skipped and stored as NULL.
            stmt.bindString(3, sender);
        }
 
        Integer sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindLong(4, sender_id);
        }
 
        Integer cg_id = entity.getCg_id();
        if (cg_id != null) {
            stmt.bindLong(5, cg_id);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(6, avatar_url);
        }
 
        Integer created_at = entity.getCreated_at();
        if (created_at != null) {
            // created_at is an Integer, so it goes into its INTEGER column via bindLong.
            stmt.bindLong(7, created_at);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(8, text);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
 
        Integer local_id = entity.getLocal_id();
        if (local_id != null) {
            // local_id is bound like the other Integer fields; only non-null values are written.
            stmt.bindLong(10, local_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the ID column at offset is read; NULL gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupsChat readEntity(Cursor cursor, int offset) {
        // Builds a GroupsChat from eleven columns starting at offset; with offset 2, for example,
        // ID is column 2 and STATUS is column 12.
        GroupsChat entity = new GroupsChat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_chat_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sender
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sender_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cg_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar_url
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // created_at
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // text
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // local_id
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupsChat entity, int offset) {
        // Fills an existing instance with the same mapping, so every field is overwritten, with
        // null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_chat_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSender(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSender_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCg_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAvatar_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLocal_id(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupsChat entity, long rowId) {
        // Writes the row id SQLite just assigned into the entity, so getKey now returns it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupsChat entity) {
        // A null entity, or one with no id yet, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true; GroupsChat has the setters that the in-place readEntity and
        // updateKeyAfterInsert call.
        return true;
    }
    
}
