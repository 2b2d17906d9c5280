/*
 * Persists Media records in a twelve-column SQLite table through greenDAO hooks. bindValues
 * flattens an entity into statement parameters, the two readEntity methods rebuild or refresh one
 * from a cursor row, and updateKeyAfterInsert writes the generated key back. Every column maps to
 * a boxed Java type, so a null field round-trips as SQL NULL. The boolean pickable flag is stored
 * in an INTEGER column as 1 or 0. The ordinals in Properties, the column order in createTable, the
 * bind indices and the cursor offsets must stay aligned, because each method addresses columns
 * purely by position.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA".
*/
public class MediaDao extends AbstractDao<Media, Long> {

    public static final String TABLENAME = "MEDIA";

    /**
     * Properties of entity Media.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key; the other eleven are plain nullable
         * columns, and each ordinal is one less than the matching bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property G_album_id = new Property(1, Integer.class, "g_album_id", false, "G_ALBUM_ID");
        public final static Property Client_album_id = new Property(2, Integer.class, "client_album_id", false, "CLIENT_ALBUM_ID");
        public final static Property G_media_id = new Property(3, Integer.class, "g_media_id", false, "G_MEDIA_ID");
        public final static Property Client_media_id = new Property(4, Integer.class, "client_media_id", false, "CLIENT_MEDIA_ID");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Localpath = new Property(6, String.class, "localpath", false, "LOCALPATH");
        /**
         * Declared as Boolean though its column is INTEGER; bindValues and the readEntity methods
         * convert between the two.
         */
        public final static Property Pickable = new Property(7, Boolean.class, "pickable", false, "PICKABLE");
        public final static Property Discussions = new Property(8, Integer.class, "discussions", false, "DISCUSSIONS");
        public final static Property Cover_url = new Property(9, String.class, "cover_url", false, "COVER_URL");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
    };


    public MediaDao(DaoConfig config) {
        super(config);
    }
    
    public MediaDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The Integer and Boolean fields become INTEGER columns and the strings become TEXT; only
        // ID is a primary key, so SQLite generates the rowid when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'G_ALBUM_ID' INTEGER," + // 1: g_album_id
                "'CLIENT_ALBUM_ID' INTEGER," + // 2: client_album_id
                "'G_MEDIA_ID' INTEGER," + // 3: g_media_id
                "'CLIENT_MEDIA_ID' INTEGER," + // 4: client_media_id
                "'URL' TEXT," + // 5: url
                "'LOCALPATH' TEXT," + // 6: localpath
                "'PICKABLE' INTEGER," + // 7: pickable
                "'DISCUSSIONS' INTEGER," + // 8: discussions
                "'COVER_URL' TEXT," + // 9: cover_url
                "'TYPE' TEXT," + // 10: type
                "'STATUS' INTEGER);"); // 11: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Media entity) {
        // The base class can reuse this statement, so clearing it keeps a null field from
        // inheriting the previous entity's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer g_album_id = entity.getG_album_id();
        if (g_album_id != null) {
            // Integer values are widened to long for binding; the readEntity methods read them
            // back with getInt, which fits because the field only holds int-range values.
            stmt.bindLong(2, g_album_id);
        }
 
        Integer client_album_id = entity.getClient_album_id();
        if (client_album_id != null) {
            stmt.bindLong(3, client_album_id);
        }
 
        Integer g_media_id = entity.getG_media_id();
        if (g_media_id != null) {
            stmt.bindLong(4, g_media_id);
        }
 
        Integer client_media_id = entity.getClient_media_id();
        if (client_media_id != null) {
            stmt.bindLong(5, client_media_id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(7, localpath);
        }
 
        Boolean pickable = entity.getPickable();
        if (pickable != null) {
            // Stores true as 1 and false as 0; a null flag leaves the parameter unbound, so the
            // column stays NULL rather than reading back as false.
            stmt.bindLong(8, pickable ? 1l: 0l);
        }
 
        Integer discussions = entity.getDiscussions();
        if (discussions != null) {
            stmt.bindLong(9, discussions);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(10, cover_url);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(11, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Index 12 is the last parameter, matching status at ordinal 11; the statement expects
            // exactly twelve parameters in this order.
            stmt.bindLong(12, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Media readEntity(Cursor cursor, int offset) {
        // Reads twelve consecutive columns starting at offset; each isNull check keeps a SQL NULL
        // as a Java null, where getInt or getLong on their own would return 0.
        Media entity = new Media( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_album_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // client_album_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // g_media_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // client_media_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localpath
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // pickable
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // discussions
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cover_url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Media entity, int offset) {
        // Refreshes an existing instance in place, overwriting every field including the key, with
        // the same offsets and NULL handling as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_album_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setClient_album_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setG_media_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setClient_media_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocalpath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads as true, so a row holding 2 gives pickable true and one
        // holding 0 gives false; NULL stays null.
        entity.setPickable(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDiscussions(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCover_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Media entity, long rowId) {
        // Copies SQLite's row id into the entity; when an id was bound, the row id equals it, and
        // when none was bound, this is the generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Media entity) {
        // Returns null both for a null entity and for one whose id has not been set yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class the entity has setters, so it may write keys back after insert and
        // refresh existing instances.
        return true;
    }
    
}
