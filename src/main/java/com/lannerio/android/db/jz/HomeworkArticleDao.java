/*
 * Maps HomeworkArticle objects to rows of the HOMEWORK_ARTICLE SQLite table as a greenDAO
 * AbstractDao. The static createTable and dropTable manage the schema. AbstractDao calls
 * bindValues to write an entity into a prepared statement, readKey and readEntity to turn cursor
 * rows into entities, and updateKeyAfterInsert to copy a new rowid back. These steps share one
 * column order, the Property ordinals 0 to 5, so adding or moving a column means changing the
 * Properties list, the CREATE statement, the bind indexes and the cursor offsets together.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HOMEWORK_ARTICLE".
*/
public class HomeworkArticleDao extends AbstractDao<HomeworkArticle, Long> {

    public static final String TABLENAME = "HOMEWORK_ARTICLE";

    /**
     * Properties of entity HomeworkArticle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, property name, primary-key flag and column
         * name; only this property carries the key flag, and its ordinal 0 is the offset readKey
         * reads.
         */
        public final static Property Cp_esr_homework_article_id = new Property(0, Long.class, "cp_esr_homework_article_id", true, "CP_ESR_HOMEWORK_ARTICLE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property Audio_url = new Property(3, String.class, "audio_url", false, "AUDIO_URL");
        public final static Property Updated_at = new Property(4, Integer.class, "updated_at", false, "UPDATED_AT");
        /**
         * This column has the same name as the key of HOMEWORK, but the table declares no
         * constraint on it, so any value or null is stored as given.
         */
        public final static Property Cp_esr_homework_id = new Property(5, Long.class, "cp_esr_homework_id", false, "CP_ESR_HOMEWORK_ID");
    };


    public HomeworkArticleDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkArticleDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes the key column SQLite's rowid, so a row inserted with a NULL
        // key is given one; with ifNotExists false, execSQL throws if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_ARTICLE' (" + //
                "'CP_ESR_HOMEWORK_ARTICLE_ID' INTEGER PRIMARY KEY ," + // 0: cp_esr_homework_article_id
                "'TITLE' TEXT," + // 1: title
                "'TEXT' TEXT," + // 2: text
                "'AUDIO_URL' TEXT," + // 3: audio_url
                "'UPDATED_AT' INTEGER," + // 4: updated_at
                "'CP_ESR_HOMEWORK_ID' INTEGER);"); // 5: cp_esr_homework_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_ARTICLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkArticle entity) {
        // Clearing first sets every parameter to NULL, so a null field skipped below is written as
        // NULL and not as a value left from an earlier entity bound to the same statement.
        stmt.clearBindings();
 
        Long cp_esr_homework_article_id = entity.getCp_esr_homework_article_id();
        if (cp_esr_homework_article_id != null) {
            // Bind indexes are 1-based, one above the Property ordinal: ordinal 0 binds at 1 and
            // ordinal 5 at 6.
            stmt.bindLong(1, cp_esr_homework_article_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String audio_url = entity.getAudio_url();
        if (audio_url != null) {
            stmt.bindString(4, audio_url);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(5, updated_at);
        }
 
        Long cp_esr_homework_id = entity.getCp_esr_homework_id();
        if (cp_esr_homework_id != null) {
            stmt.bindLong(6, cp_esr_homework_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkArticle readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and isNull is checked first because
        // getLong and getInt give 0 for a NULL column.
        HomeworkArticle entity = new HomeworkArticle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_esr_homework_article_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audio_url
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // updated_at
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // cp_esr_homework_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkArticle entity, int offset) {
        entity.setCp_esr_homework_article_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAudio_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCp_esr_homework_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkArticle entity, long rowId) {
        // With INTEGER PRIMARY KEY the rowid returned by the insert is the key itself, so it is
        // written into the entity and a null key becomes the assigned one.
        entity.setCp_esr_homework_article_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkArticle entity) {
        if(entity != null) {
            return entity.getCp_esr_homework_article_id();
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
