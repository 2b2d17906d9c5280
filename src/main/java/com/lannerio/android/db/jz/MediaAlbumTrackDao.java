/*
 * Maps MediaAlbumTrack objects to the MEDIA_ALBUM_TRACK SQLite table for greenDAO, which calls
 * these overrides when it inserts, updates and loads rows. Four places describe the same nine
 * columns in the same order: the Properties ordinals, the CREATE TABLE column list, the bind
 * positions and the cursor offsets. Adding or moving a column therefore means changing all four,
 * along with the entity's full constructor. The track id is the primary key, and the album id is a
 * plain column used for filtering.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA_ALBUM_TRACK".
*/
public class MediaAlbumTrackDao extends AbstractDao<MediaAlbumTrack, Long> {

    public static final String TABLENAME = "MEDIA_ALBUM_TRACK";

    /**
     * Properties of entity MediaAlbumTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set, so greenDAO treats this property as the entity
         * key. The last argument is the SQL column name used in generated queries.
         */
        public final static Property Cp_media_track_id = new Property(0, Long.class, "cp_media_track_id", true, "CP_MEDIA_TRACK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Duration = new Property(2, Integer.class, "duration", false, "DURATION");
        public final static Property Audio_url = new Property(3, String.class, "audio_url", false, "AUDIO_URL");
        public final static Property Media_type = new Property(4, String.class, "media_type", false, "MEDIA_TYPE");
        public final static Property Video_url = new Property(5, String.class, "video_url", false, "VIDEO_URL");
        public final static Property Play_times = new Property(6, Integer.class, "play_times", false, "PLAY_TIMES");
        public final static Property Updated_at = new Property(7, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Cp_media_album_id = new Property(8, Long.class, "cp_media_album_id", false, "CP_MEDIA_ALBUM_ID");
    };


    public MediaAlbumTrackDao(DaoConfig config) {
        super(config);
    }
    
    public MediaAlbumTrackDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes the track id an alias for SQLite's rowid, which is why
        // updateKeyAfterInsert can copy the row id back as the key.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA_ALBUM_TRACK' (" + //
                "'CP_MEDIA_TRACK_ID' INTEGER PRIMARY KEY ," + // 0: cp_media_track_id
                "'TITLE' TEXT," + // 1: title
                "'DURATION' INTEGER," + // 2: duration
                "'AUDIO_URL' TEXT," + // 3: audio_url
                "'MEDIA_TYPE' TEXT," + // 4: media_type
                "'VIDEO_URL' TEXT," + // 5: video_url
                "'PLAY_TIMES' INTEGER," + // 6: play_times
                "'UPDATED_AT' INTEGER," + // 7: updated_at
                "'CP_MEDIA_ALBUM_ID' INTEGER);"); // 8: cp_media_album_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA_ALBUM_TRACK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaAlbumTrack entity) {
        // Bindings are cleared first because the statement is reused across entities. Any field
        // left null below is then written as SQL NULL rather than keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long cp_media_track_id = entity.getCp_media_track_id();
        if (cp_media_track_id != null) {
            // Bind positions are 1-based, one above the Properties ordinal: ordinal 0 binds at 1
            // and ordinal 8 binds at 9.
            stmt.bindLong(1, cp_media_track_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            // Integer values are widened and bound with bindLong; SQLite stores them as INTEGER
            // either way.
            stmt.bindLong(3, duration);
        }
 
        String audio_url = entity.getAudio_url();
        if (audio_url != null) {
            stmt.bindString(4, audio_url);
        }
 
        String media_type = entity.getMedia_type();
        if (media_type != null) {
            stmt.bindString(5, media_type);
        }
 
        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(6, video_url);
        }
 
        Integer play_times = entity.getPlay_times();
        if (play_times != null) {
            stmt.bindLong(7, play_times);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(8, updated_at);
        }
 
        Long cp_media_album_id = entity.getCp_media_album_id();
        if (cp_media_album_id != null) {
            stmt.bindLong(9, cp_media_album_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and it may be nonzero when
        // the row is part of a wider select.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaAlbumTrack readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field rather than the entity's default, because the full
        // constructor overwrites every default.
        MediaAlbumTrack entity = new MediaAlbumTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_media_track_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // duration
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audio_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // media_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // video_url
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // play_times
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // updated_at
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // cp_media_album_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaAlbumTrack entity, int offset) {
        // Refills an existing instance in place, column by column, in the same order as the
        // constructor path above.
        entity.setCp_media_track_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDuration(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAudio_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMedia_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideo_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlay_times(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUpdated_at(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCp_media_album_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaAlbumTrack entity, long rowId) {
        // Called after an insert. The row id is the track id here, so an entity inserted with a
        // null id gets the value SQLite assigned.
        entity.setCp_media_track_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaAlbumTrack entity) {
        // Returns null both for a null entity and for an entity whose id has not been set.
        if(entity != null) {
            return entity.getCp_media_track_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows of this type, not only insert new ones.
        return true;
    }
    
}
