/*
 * Persists Article records in a ten-column SQLite table for the JZ_DaoSession, supplying the
 * greenDAO hooks that bind an entity to statement parameters and rebuild or refresh one from a
 * cursor row. The primary key is CP_ISSUE_ARTICLE_ID. CP_ISSUE_ID is an ordinary nullable column
 * with no constraint declared, so the table itself does not check it against any issue. Every
 * field is a boxed type, and a null field is stored as SQL NULL. The column order in Properties,
 * createTable, bindValues and both readEntity methods must stay the same.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ARTICLE".
*/
public class ArticleDao extends AbstractDao<Article, Long> {

    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The article id is the primary key at ordinal 0; the other nine properties are plain
         * columns whose ordinals match their positions in createTable.
         */
        public final static Property Cp_issue_article_id = new Property(0, Long.class, "cp_issue_article_id", true, "CP_ISSUE_ARTICLE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Reads = new Property(3, Integer.class, "reads", false, "READS");
        public final static Property Updated_at = new Property(4, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Title_image_url = new Property(5, String.class, "title_image_url", false, "TITLE_IMAGE_URL");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
        /**
         * Typed Long like the key, unlike the Integer count, time and size fields, so it is bound
         * and read back as a full 64-bit value.
         */
        public final static Property Cp_issue_id = new Property(7, Long.class, "cp_issue_id", false, "CP_ISSUE_ID");
        public final static Property Image_w = new Property(8, Integer.class, "image_w", false, "IMAGE_W");
        public final static Property Image_h = new Property(9, Integer.class, "image_h", false, "IMAGE_H");
    };


    public ArticleDao(DaoConfig config) {
        super(config);
    }
    
    public ArticleDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CP_ISSUE_ARTICLE_ID as INTEGER PRIMARY KEY becomes SQLite's rowid, so two rows cannot
        // share it, and a row inserted without one gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE' (" + //
                "'CP_ISSUE_ARTICLE_ID' INTEGER PRIMARY KEY ," + // 0: cp_issue_article_id
                "'TITLE' TEXT," + // 1: title
                "'URL' TEXT," + // 2: url
                "'READS' INTEGER," + // 3: reads
                "'UPDATED_AT' INTEGER," + // 4: updated_at
                "'TITLE_IMAGE_URL' TEXT," + // 5: title_image_url
                "'AUTHOR' TEXT," + // 6: author
                "'CP_ISSUE_ID' INTEGER," + // 7: cp_issue_id
                "'IMAGE_W' INTEGER," + // 8: image_w
                "'IMAGE_H' INTEGER);"); // 9: image_h
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Article entity) {
        // Clearing first keeps a null field from inheriting the previous entity's binding when the
        // statement is reused.
        stmt.clearBindings();
 
        Long cp_issue_article_id = entity.getCp_issue_article_id();
        if (cp_issue_article_id != null) {
            // The key is bound at index 1; a null key is left unbound so SQLite assigns one.
            stmt.bindLong(1, cp_issue_article_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Integer reads = entity.getReads();
        if (reads != null) {
            stmt.bindLong(4, reads);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Integer fields such as updated_at are widened to long for binding and read back with
            // getInt, which fits because the field only holds int-range values.
            stmt.bindLong(5, updated_at);
        }
 
        String title_image_url = entity.getTitle_image_url();
        if (title_image_url != null) {
            stmt.bindString(6, title_image_url);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }
 
        Long cp_issue_id = entity.getCp_issue_id();
        if (cp_issue_id != null) {
            // Bound with bindLong and read back with getLong, so the issue id keeps its full
            // range.
            stmt.bindLong(8, cp_issue_id);
        }
 
        Integer image_w = entity.getImage_w();
        if (image_w != null) {
            stmt.bindLong(9, image_w);
        }
 
        Integer image_h = entity.getImage_h();
        if (image_h != null) {
            // Index 10 is the last parameter, matching image_h at ordinal 9.
            stmt.bindLong(10, image_h);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so the base class can get an article's key without
        // constructing it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Article readEntity(Cursor cursor, int offset) {
        // Reads ten consecutive columns starting at offset, turning each SQL NULL into null; with
        // offset 5, the key comes from column 5 and image_h from column 14.
        Article entity = new Article( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_issue_article_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // reads
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // updated_at
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title_image_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // author
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // cp_issue_id
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // image_w
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // image_h
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Article entity, int offset) {
        // Refreshes the given instance in place from the same offsets, replacing every field
        // including the key.
        entity.setCp_issue_article_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReads(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTitle_image_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCp_issue_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setImage_w(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setImage_h(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Article entity, long rowId) {
        // Stores SQLite's row id in the entity; for an article inserted with its id already set,
        // the row id is that same id.
        entity.setCp_issue_article_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Article entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getCp_issue_article_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class set the key after insert and refresh existing instances through
        // the setters.
        return true;
    }
    
}
