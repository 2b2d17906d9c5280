/*
 * Maps Image objects to the IMAGE table, nine columns keyed by a Long ID, using greenDAO's
 * AbstractDao. bindValues copies an entity into statement parameters 1 to 9, and readKey and the
 * two readEntity methods rebuild it from cursor columns offset + 0 to offset + 8. Properties, the
 * CREATE TABLE column list, bindValues and readEntity share one column order, so they must be kept
 * aligned. The entity's filelength field is not among the columns and is never written or read
 * here.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "IMAGE".
*/
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "IMAGE";

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; Id is
         * the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * G_CHAT_ID and LOCAL_ID have the same names as the GROUPS_CHAT table's G_CHAT_ID and
         * LOCAL_ID columns.
         */
        public final static Property G_chat_id = new Property(1, Integer.class, "g_chat_id", false, "G_CHAT_ID");
        public final static Property Local_id = new Property(2, Integer.class, "local_id", false, "LOCAL_ID");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Thumb_url = new Property(4, String.class, "thumb_url", false, "THUMB_URL");
        public final static Property Localpath = new Property(5, String.class, "localpath", false, "LOCALPATH");
        public final static Property Local_thumb_path = new Property(6, String.class, "local_thumb_path", false, "LOCAL_THUMB_PATH");
        public final static Property Width = new Property(7, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(8, Integer.class, "height", false, "HEIGHT");
    };


    public ImageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes a CommonDaoSession, like AlbumDao and GroupsChatDao.
     */
    public ImageDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY is SQLite's row id, so an insert with ID unbound receives a new
        // id.
        db.execSQL("CREATE TABLE " + constraint + "'IMAGE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'G_CHAT_ID' INTEGER," + // 1: g_chat_id
                "'LOCAL_ID' INTEGER," + // 2: local_id
                "'URL' TEXT," + // 3: url
                "'THUMB_URL' TEXT," + // 4: thumb_url
                "'LOCALPATH' TEXT," + // 5: localpath
                "'LOCAL_THUMB_PATH' TEXT," + // 6: local_thumb_path
                "'WIDTH' INTEGER," + // 7: width
                "'HEIGHT' INTEGER);"); // 8: height
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing IMAGE table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Image entity) {
        // Clears bindings left by the previous entity, so any null field below is stored as NULL
        // instead of an old value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based: Id, ordinal 0, is parameter 1 and height, ordinal 8, is
            // parameter 9.
            stmt.bindLong(1, id);
        }
 
        Integer g_chat_id = entity.getG_chat_id();
        if (g_chat_id != null) {
            // An Image made with the no-argument constructor has g_chat_id 0, so 0 is bound here
            // rather than NULL.
            stmt.bindLong(2, g_chat_id);
        }
 
        Integer local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(3, local_id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String thumb_url = entity.getThumb_url();
        if (thumb_url != null) {
            stmt.bindString(5, thumb_url);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            // Local file paths are stored as TEXT like the remote URLs.
            stmt.bindString(6, localpath);
        }
 
        String local_thumb_path = entity.getLocal_thumb_path();
        if (local_thumb_path != null) {
            stmt.bindString(7, local_thumb_path);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            // width and height are Integers widened to long for binding; an Image from the full
            // constructor with a null width leaves this column NULL.
            stmt.bindLong(8, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(9, height);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the ID column at offset; NULL yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Image readEntity(Cursor cursor, int offset) {
        // Uses the nine-argument constructor, so NULL columns become null fields, not the 0
        // defaults; with offset 0, ID is column 0 and HEIGHT is column 8.
        Image entity = new Image( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_chat_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // local_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumb_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localpath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // local_thumb_path
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // width
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // height
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Overwrites every persisted field of an existing Image; filelength is left as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_chat_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLocal_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumb_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocal_thumb_path(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWidth(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Image entity, long rowId) {
        // Stores the new row id on the entity, so getKey returns it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Image entity) {
        // Returns null for a null entity and for one with no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true; Image has the setters needed by the in-place readEntity and
        // updateKeyAfterInsert.
        return true;
    }
    
}
