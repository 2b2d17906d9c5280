/*
 * Maps Homework objects to the fifteen columns of the HOMEWORK table through greenDAO's
 * AbstractDao. The static createTable and dropTable do the schema work. Writes go through
 * bindValues on a prepared statement, reads go through readKey and the two readEntity overloads on
 * a cursor row, and after an insert updateKeyAfterInsert stores the generated key in the entity.
 * The Property ordinals 0 to 14 fix one column order shared by the CREATE statement, the 1-based
 * bind indexes and the cursor offsets. Every field is a wrapper type and every column but the key
 * accepts NULL, so each field can be stored and read back as null.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HOMEWORK".
*/
public class HomeworkDao extends AbstractDao<Homework, Long> {

    public static final String TABLENAME = "HOMEWORK";

    /**
     * Properties of entity Homework.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Cp_esr_homework_id is the only property with the primary-key flag set, so AbstractDao's
         * load and delete by key work on this column; the other fourteen columns can be reached
         * only through queries on their Property.
         */
        public final static Property Cp_esr_homework_id = new Property(0, Long.class, "cp_esr_homework_id", true, "CP_ESR_HOMEWORK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Online = new Property(2, Integer.class, "online", false, "ONLINE");
        public final static Property Free = new Property(3, Integer.class, "free", false, "FREE");
        public final static Property Price_level = new Property(4, Integer.class, "price_level", false, "PRICE_LEVEL");
        /**
         * The two age bounds are separate nullable columns; nothing in this DAO checks that the
         * minimum is at most the maximum, so each is stored exactly as given.
         */
        public final static Property Suitable_age_min = new Property(5, Integer.class, "suitable_age_min", false, "SUITABLE_AGE_MIN");
        public final static Property Suitable_age_max = new Property(6, Integer.class, "suitable_age_max", false, "SUITABLE_AGE_MAX");
        public final static Property Image_w = new Property(7, Integer.class, "image_w", false, "IMAGE_W");
        public final static Property Image_h = new Property(8, Integer.class, "image_h", false, "IMAGE_H");
        public final static Property Attendences = new Property(9, Integer.class, "attendences", false, "ATTENDENCES");
        public final static Property Draft = new Property(10, Integer.class, "draft", false, "DRAFT");
        public final static Property Category = new Property(11, String.class, "category", false, "CATEGORY");
        /**
         * Updated_at is an Integer: it is bound with bindLong but read with getInt, so only values
         * within int range come back unchanged.
         */
        public final static Property Updated_at = new Property(12, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Cover_url = new Property(13, String.class, "cover_url", false, "COVER_URL");
        public final static Property Author = new Property(14, String.class, "author", false, "AUTHOR");
    };


    public HomeworkDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the create leaves an existing table and its rows alone; with
        // false, execSQL throws an SQLException when HOMEWORK already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK' (" + //
                "'CP_ESR_HOMEWORK_ID' INTEGER PRIMARY KEY ," + // 0: cp_esr_homework_id
                "'TITLE' TEXT," + // 1: title
                "'ONLINE' INTEGER," + // 2: online
                "'FREE' INTEGER," + // 3: free
                "'PRICE_LEVEL' INTEGER," + // 4: price_level
                "'SUITABLE_AGE_MIN' INTEGER," + // 5: suitable_age_min
                "'SUITABLE_AGE_MAX' INTEGER," + // 6: suitable_age_max
                "'IMAGE_W' INTEGER," + // 7: image_w
                "'IMAGE_H' INTEGER," + // 8: image_h
                "'ATTENDENCES' INTEGER," + // 9: attendences
                "'DRAFT' INTEGER," + // 10: draft
                "'CATEGORY' TEXT," + // 11: category
                "'UPDATED_AT' INTEGER," + // 12: updated_at
                "'COVER_URL' TEXT," + // 13: cover_url
                "'AUTHOR' TEXT);"); // 14: author
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes every stored Homework row; with ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Homework entity) {
        // Clearing first resets all fifteen parameters to NULL, so a null field skipped by its
        // check below ends up as NULL and not as a value bound for a previous entity.
        stmt.clearBindings();
 
        Long cp_esr_homework_id = entity.getCp_esr_homework_id();
        if (cp_esr_homework_id != null) {
            // A null key leaves parameter 1 NULL, so SQLite assigns the rowid on insert; a set key
            // is inserted as given, and a key already in the table makes a plain insert fail on
            // the primary key.
            stmt.bindLong(1, cp_esr_homework_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer online = entity.getOnline();
        if (online != null) {
            stmt.bindLong(3, online);
        }
 
        Integer free = entity.getFree();
        if (free != null) {
            stmt.bindLong(4, free);
        }
 
        Integer price_level = entity.getPrice_level();
        if (price_level != null) {
            stmt.bindLong(5, price_level);
        }
 
        Integer suitable_age_min = entity.getSuitable_age_min();
        if (suitable_age_min != null) {
            stmt.bindLong(6, suitable_age_min);
        }
 
        Integer suitable_age_max = entity.getSuitable_age_max();
        if (suitable_age_max != null) {
            stmt.bindLong(7, suitable_age_max);
        }
 
        Integer image_w = entity.getImage_w();
        if (image_w != null) {
            stmt.bindLong(8, image_w);
        }
 
        Integer image_h = entity.getImage_h();
        if (image_h != null) {
            stmt.bindLong(9, image_h);
        }
 
        Integer attendences = entity.getAttendences();
        if (attendences != null) {
            stmt.bindLong(10, attendences);
        }
 
        Integer draft = entity.getDraft();
        if (draft != null) {
            stmt.bindLong(11, draft);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(12, category);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(13, updated_at);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(14, cover_url);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            // Ordinal 14 binds at index 15, the last parameter, matching the fifteenth column of
            // the table.
            stmt.bindString(15, author);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity sit anywhere in a wider cursor: if its columns start at
        // position 3, the key is read at 3 and author, ordinal 14, at 17.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Homework readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow ordinal order, and a NULL column becomes null rather
        // than the 0 that getInt would give, so an unset online or draft can be told apart from 0.
        Homework entity = new Homework( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_esr_homework_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // online
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // free
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // price_level
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // suitable_age_min
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // suitable_age_max
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // image_w
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // image_h
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // attendences
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // draft
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // category
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // updated_at
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // cover_url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // author
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Homework entity, int offset) {
        // Refills an existing instance in place; every setter is called, so a NULL column
        // overwrites a field that held a value.
        entity.setCp_esr_homework_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOnline(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFree(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPrice_level(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSuitable_age_min(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSuitable_age_max(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setImage_w(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setImage_h(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAttendences(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDraft(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCategory(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdated_at(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCover_url(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAuthor(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Homework entity, long rowId) {
        // The insert's rowid is the key because the key column is INTEGER PRIMARY KEY; writing it
        // back makes the entity's key match the stored row.
        entity.setCp_esr_homework_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Homework entity) {
        // Returns null both for a null entity and for one whose key has not been set yet.
        if(entity != null) {
            return entity.getCp_esr_homework_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Homework instances can be modified, such as
        // receiving their key after an insert.
        return true;
    }
    
}
