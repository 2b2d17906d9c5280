/*
 * Stores Notice objects in an eleven-column SQLite table keyed by the message id, implementing the
 * greenDAO hooks that turn an entity into statement parameters and a cursor row back into an
 * entity. The key column is G_MESSAGE_ID rather than a local counter. Inserting a notice with its
 * id set writes that id as the row id, and updateKeyAfterInsert then copies the row id back into
 * g_message_id. The Properties ordinals, the createTable order, the bind positions and the cursor
 * offsets share one column order, and every change has to keep it.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NOTICE".
*/
public class NoticeDao extends AbstractDao<Notice, Long> {

    public static final String TABLENAME = "NOTICE";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key property is the message id itself, so loading or deleting by key takes
         * that id directly.
         */
        public final static Property G_message_id = new Property(0, Long.class, "g_message_id", true, "G_MESSAGE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Image_url = new Property(4, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Image_w = new Property(5, Integer.class, "image_w", false, "IMAGE_W");
        public final static Property Image_h = new Property(6, Integer.class, "image_h", false, "IMAGE_H");
        public final static Property Read = new Property(7, Integer.class, "read", false, "READ");
        public final static Property Unread = new Property(8, Integer.class, "unread", false, "UNREAD");
        public final static Property Discussions = new Property(9, Integer.class, "discussions", false, "DISCUSSIONS");
        public final static Property Publish_time = new Property(10, Integer.class, "publish_time", false, "PUBLISH_TIME");
    };


    public NoticeDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring G_MESSAGE_ID as INTEGER PRIMARY KEY makes it SQLite's rowid, so two rows
        // cannot share a message id; a plain insert of an existing id fails with a constraint
        // error.
        db.execSQL("CREATE TABLE " + constraint + "'NOTICE' (" + //
                "'G_MESSAGE_ID' INTEGER PRIMARY KEY ," + // 0: g_message_id
                "'TITLE' TEXT," + // 1: title
                "'SUMMARY' TEXT," + // 2: summary
                "'URL' TEXT," + // 3: url
                "'IMAGE_URL' TEXT," + // 4: image_url
                "'IMAGE_W' INTEGER," + // 5: image_w
                "'IMAGE_H' INTEGER," + // 6: image_h
                "'READ' INTEGER," + // 7: read
                "'UNREAD' INTEGER," + // 8: unread
                "'DISCUSSIONS' INTEGER," + // 9: discussions
                "'PUBLISH_TIME' INTEGER);"); // 10: publish_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notice entity) {
        // Cleared so that a null field leaves its column NULL instead of keeping whatever the
        // reused statement last held.
        stmt.clearBindings();
 
        Long g_message_id = entity.getG_message_id();
        if (g_message_id != null) {
            // Notice fields default to 0, so this normally binds a value; only an id explicitly
            // set to null is left unbound for SQLite to assign.
            stmt.bindLong(1, g_message_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(5, image_url);
        }
 
        Integer image_w = entity.getImage_w();
        if (image_w != null) {
            // With the entity's defaults, an unknown width or height is stored as 0, not NULL.
            stmt.bindLong(6, image_w);
        }
 
        Integer image_h = entity.getImage_h();
        if (image_h != null) {
            stmt.bindLong(7, image_h);
        }
 
        Integer read = entity.getRead();
        if (read != null) {
            stmt.bindLong(8, read);
        }
 
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(9, unread);
        }
 
        Integer discussions = entity.getDiscussions();
        if (discussions != null) {
            stmt.bindLong(10, discussions);
        }
 
        Integer publish_time = entity.getPublish_time();
        if (publish_time != null) {
            // Stored as the same whole-second integer the entity carries, with no conversion.
            stmt.bindLong(11, publish_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the message id at offset, so the base class can get the key without building
        // an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // Rebuilds through the eleven-argument constructor in column order; a NULL column passes
        // null, which overrides the field's 0 default. With offset 2, title comes from column 3
        // and publish_time from column 12.
        Notice entity = new Notice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_message_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image_url
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // image_w
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // image_h
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // read
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // unread
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // discussions
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // publish_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Refreshes an existing instance in place with the same offsets, so every field, the key
        // included, is replaced by the row's value.
        entity.setG_message_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage_w(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setImage_h(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRead(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUnread(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDiscussions(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setPublish_time(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notice entity, long rowId) {
        // When a message id was bound, the row id equals it and this leaves the value unchanged;
        // only a null id is replaced by the key SQLite chose.
        entity.setG_message_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notice entity) {
        if(entity != null) {
            // A null entity yields a null key instead of throwing.
            return entity.getG_message_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class write keys back and refresh existing instances, which the
        // entity's setters allow.
        return true;
    }
    
}
