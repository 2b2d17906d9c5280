/*
 * Maps MediaAlbum objects to the eleven-column MEDIA_ALBUM table through greenDAO's AbstractDao.
 * The static createTable and dropTable manage the schema. For each write AbstractDao calls
 * bindValues on a prepared statement, for each read it calls readKey and readEntity on a cursor
 * row, and after an insert updateKeyAfterInsert puts the generated key into the entity. Property
 * ordinals 0 to 10 define the single column order these steps share, so the list, the CREATE
 * statement, the bind indexes and the cursor offsets must change together.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA_ALBUM".
*/
public class MediaAlbumDao extends AbstractDao<MediaAlbum, Long> {

    public static final String TABLENAME = "MEDIA_ALBUM";

    /**
     * Properties of entity MediaAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Cp_media_album_id has the primary-key flag; finding albums by any other column,
         * such as Media_type, takes a query builder condition on that Property.
         */
        public final static Property Cp_media_album_id = new Property(0, Long.class, "cp_media_album_id", true, "CP_MEDIA_ALBUM_ID");
        public final static Property Cover_image = new Property(1, String.class, "cover_image", false, "COVER_IMAGE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        /**
         * Media_type is free text with no CHECK on its values, so the column holds whatever string
         * the entity carries, including null.
         */
        public final static Property Media_type = new Property(4, String.class, "media_type", false, "MEDIA_TYPE");
        public final static Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property Online = new Property(6, Integer.class, "online", false, "ONLINE");
        public final static Property Draft = new Property(7, Integer.class, "draft", false, "DRAFT");
        public final static Property Free = new Property(8, Integer.class, "free", false, "FREE");
        public final static Property Price_level = new Property(9, Integer.class, "price_level", false, "PRICE_LEVEL");
        public final static Property Updated_at = new Property(10, Integer.class, "updated_at", false, "UPDATED_AT");
    };


    public MediaAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public MediaAlbumDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because the key column is INTEGER PRIMARY KEY it is the table's rowid: an album inserted
        // with a null key receives a new one, and a plain insert with an existing key fails.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA_ALBUM' (" + //
                "'CP_MEDIA_ALBUM_ID' INTEGER PRIMARY KEY ," + // 0: cp_media_album_id
                "'COVER_IMAGE' TEXT," + // 1: cover_image
                "'TITLE' TEXT," + // 2: title
                "'TEXT' TEXT," + // 3: text
                "'MEDIA_TYPE' TEXT," + // 4: media_type
                "'AUTHOR' TEXT," + // 5: author
                "'ONLINE' INTEGER," + // 6: online
                "'DRAFT' INTEGER," + // 7: draft
                "'FREE' INTEGER," + // 8: free
                "'PRICE_LEVEL' INTEGER," + // 9: price_level
                "'UPDATED_AT' INTEGER);"); // 10: updated_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table along with every album in it; with ifExists false, a missing table
        // makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA_ALBUM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaAlbum entity) {
        // Resetting all eleven parameters to NULL first is what lets the null checks below simply
        // skip a field; without it, a prepared statement reused for another album would still
        // carry that album's value.
        stmt.clearBindings();
 
        Long cp_media_album_id = entity.getCp_media_album_id();
        if (cp_media_album_id != null) {
            stmt.bindLong(1, cp_media_album_id);
        }
 
        String cover_image = entity.getCover_image();
        if (cover_image != null) {
            // Cover_image is ordinal 1 and therefore binds at index 2; the same one-step shift
            // holds for every column down to updated_at, which is ordinal 10 at index 11.
            stmt.bindString(2, cover_image);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        String media_type = entity.getMedia_type();
        if (media_type != null) {
            stmt.bindString(5, media_type);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
 
        Integer online = entity.getOnline();
        if (online != null) {
            stmt.bindLong(7, online);
        }
 
        Integer draft = entity.getDraft();
        if (draft != null) {
            stmt.bindLong(8, draft);
        }
 
        Integer free = entity.getFree();
        if (free != null) {
            stmt.bindLong(9, free);
        }
 
        Integer price_level = entity.getPrice_level();
        if (price_level != null) {
            stmt.bindLong(10, price_level);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Updated_at is bound as a long but read with getInt, so a value outside int range
            // does not come back unchanged.
            stmt.bindLong(11, updated_at);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits first among this entity's columns in the cursor, at offset plus 0, and a
        // NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaAlbum readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order; isNull is checked before getInt so that a NULL online,
        // draft, free or price_level stays null instead of reading as 0.
        MediaAlbum entity = new MediaAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_media_album_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cover_image
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // media_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // author
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // online
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // draft
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // free
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // price_level
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // updated_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaAlbum entity, int offset) {
        // Overwrites all eleven fields of an existing album from the row, setting to null any
        // field whose column is NULL.
        entity.setCp_media_album_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCover_image(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMedia_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOnline(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDraft(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFree(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPrice_level(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setUpdated_at(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaAlbum entity, long rowId) {
        // The rowid from the insert is the album's key, so it is written into the entity and also
        // returned as the key.
        entity.setCp_media_album_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaAlbum entity) {
        // A null entity, or one not yet given a key, yields null.
        if(entity != null) {
            return entity.getCp_media_album_id();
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
