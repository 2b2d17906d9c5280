/*
 * Maps Qa objects to the QA table through greenDAO's AbstractDao, with createTable and dropTable
 * for the schema, bindValues for writes, readKey and readEntity for reads, and
 * updateKeyAfterInsert to store the generated key. Here the key ID is separate from qa_post_id,
 * and a table-level UNIQUE constraint over QA_POST_ID and TYPE also governs which rows can
 * coexist. Property ordinals 0 to 11 fix the column order shared by the schema, the bind indexes
 * and the cursor offsets.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "QA".
*/
public class QaDao extends AbstractDao<Qa, Long> {

    public static final String TABLENAME = "QA";

    /**
     * Properties of entity Qa.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the primary key, while Qa_post_id is an ordinary column, so loading by key takes
         * the local ID and finding a post takes a query on Qa_post_id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Qa_post_id = new Property(1, Long.class, "qa_post_id", false, "QA_POST_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property Birth = new Property(4, String.class, "birth", false, "BIRTH");
        public final static Property Gender = new Property(5, String.class, "gender", false, "GENDER");
        public final static Property Updated_at = new Property(6, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Post_by = new Property(7, String.class, "post_by", false, "POST_BY");
        public final static Property Avatar_url = new Property(8, String.class, "avatar_url", false, "AVATAR_URL");
        /**
         * Counter is a String stored as TEXT, so ordering by this column compares text, with "10"
         * sorting before "9".
         */
        public final static Property Counter = new Property(9, String.class, "counter", false, "COUNTER");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        /**
         * Post_by_id is an Integer read with getInt, while Qa_post_id is a Long read with getLong,
         * so only Qa_post_id keeps values beyond int range.
         */
        public final static Property Post_by_id = new Property(11, Integer.class, "post_by_id", false, "POST_BY_ID");
    };


    public QaDao(DaoConfig config) {
        super(config);
    }
    
    public QaDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite treats NULLs as distinct in a UNIQUE constraint, so rows with a NULL QA_POST_ID
        // or TYPE never conflict and can repeat; a plain insert of a pair already stored fails,
        // while INSERT OR REPLACE deletes the conflicting row before inserting the new one.
        db.execSQL("CREATE TABLE " + constraint + "'QA' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'QA_POST_ID' INTEGER," + // 1: qa_post_id
                "'TITLE' TEXT," + // 2: title
                "'TEXT' TEXT," + // 3: text
                "'BIRTH' TEXT," + // 4: birth
                "'GENDER' TEXT," + // 5: gender
                "'UPDATED_AT' INTEGER," + // 6: updated_at
                "'POST_BY' TEXT," + // 7: post_by
                "'AVATAR_URL' TEXT," + // 8: avatar_url
                "'COUNTER' TEXT," + // 9: counter
                "'TYPE' TEXT," + // 10: type
                "'POST_BY_ID' INTEGER," + // 11: post_by_id
                // ID is local and never comes from the server: a post is one row per list type, so
                // insertOrReplace replaces the row of the same post and type.
                "UNIQUE ('QA_POST_ID', 'TYPE'));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping discards every row along with its locally assigned IDs; with ifExists false, a
        // missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Qa entity) {
        // Clearing leaves every parameter NULL unless it is bound below, so a Qa with a null type
        // is stored with a NULL TYPE and never conflicts under the unique pair.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns a rowid, which is the usual
            // case here since ID is local.
            stmt.bindLong(1, id);
        }
 
        Long qa_post_id = entity.getQa_post_id();
        if (qa_post_id != null) {
            stmt.bindLong(2, qa_post_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        String birth = entity.getBirth();
        if (birth != null) {
            stmt.bindString(5, birth);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(6, gender);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(7, updated_at);
        }
 
        String post_by = entity.getPost_by();
        if (post_by != null) {
            stmt.bindString(8, post_by);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(9, avatar_url);
        }
 
        String counter = entity.getCounter();
        if (counter != null) {
            stmt.bindString(10, counter);
        }
 
        String type = entity.getType();
        if (type != null) {
            // TYPE binds at index 11, one above its ordinal 10, and together with QA_POST_ID at
            // index 2 it forms the pair the unique constraint checks.
            stmt.bindString(11, type);
        }
 
        Integer post_by_id = entity.getPost_by_id();
        if (post_by_id != null) {
            stmt.bindLong(12, post_by_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Qa readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order; without the isNull checks, a NULL QA_POST_ID or
        // POST_BY_ID would read as 0 and could not be told apart from a real zero.
        Qa entity = new Qa( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // qa_post_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birth
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gender
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // updated_at
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // post_by
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // avatar_url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // counter
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // post_by_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Qa entity, int offset) {
        // Refills an existing Qa from the row, overwriting every field including its ID, so the
        // instance takes on whichever row the cursor is at.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQa_post_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBirth(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdated_at(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPost_by(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvatar_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCounter(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPost_by_id(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Qa entity, long rowId) {
        // After an INSERT OR REPLACE that displaced an older row of the same post and type, the
        // rowid here is the new row's ID, which need not equal the displaced row's.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Qa entity) {
        // Returns the local ID, not qa_post_id, and null for a null entity or an unsaved one.
        if(entity != null) {
            return entity.getId();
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
