/*
 * Maps School objects to rows of the SCHOOL SQLite table through greenDAO's AbstractDao, keyed by
 * the Long ID column. createTable and dropTable manage the schema, bindValues writes an entity's
 * eight fields into a prepared statement, and readKey plus the two readEntity methods turn a
 * cursor row back into a key or an object. Properties, the CREATE TABLE text, bindValues and
 * readEntity all use the same column order, so a column change must touch all four. After an
 * insert, updateKeyAfterInsert copies the new row id into the entity.
 */
package com.lannerio.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SCHOOL".
*/
public class SchoolDao extends AbstractDao<School, Long> {

    public static final String TABLENAME = "SCHOOL";

    /**
     * Properties of entity School.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the column's position, so Id (0) is read at offset + 0 and bound as
         * parameter 1. Only Id passes true for primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property School_id = new Property(1, Long.class, "school_id", false, "SCHOOL_ID");
        public final static Property Kid_id = new Property(2, Long.class, "kid_id", false, "KID_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Class_name = new Property(4, String.class, "class_name", false, "CLASS_NAME");
        public final static Property Abbr = new Property(5, String.class, "abbr", false, "ABBR");
        /**
         * Kept in an INTEGER column: bindValues writes 1 or 0 and readEntity maps any nonzero
         * value to true.
         */
        public final static Property Unconfirm = new Property(6, Boolean.class, "unconfirm", false, "UNCONFIRM");
        public final static Property Class_id = new Property(7, Long.class, "class_id", false, "CLASS_ID");
    };


    public SchoolDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form takes an AccountDaoSession, so this table belongs to the account group of DAOs,
     * not the common one used by the other DAOs here.
     */
    public SchoolDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'SCHOOL' (...), so
        // running it on an existing table is a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY makes ID SQLite's row id, so an insert that leaves ID unbound
        // gets a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "'SCHOOL' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'SCHOOL_ID' INTEGER," + // 1: school_id
                "'KID_ID' INTEGER," + // 2: kid_id
                "'NAME' TEXT," + // 3: name
                "'CLASS_NAME' TEXT," + // 4: class_name
                "'ABBR' TEXT," + // 5: abbr
                "'UNCONFIRM' INTEGER," + // 6: unconfirm
                "'CLASS_ID' INTEGER);"); // 7: class_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCHOOL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, School entity) {
        // The statement may be reused across entities; clearing first means a null field stays
        // unbound and is stored as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters start at 1, so each parameter number is the Property ordinal plus
            // one.
            stmt.bindLong(1, id);
        }
 
        Long school_id = entity.getSchool_id();
        if (school_id != null) {
            stmt.bindLong(2, school_id);
        }
 
        Long kid_id = entity.getKid_id();
        if (kid_id != null) {
            stmt.bindLong(3, kid_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String class_name = entity.getClass_name();
        if (class_name != null) {
            stmt.bindString(5, class_name);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(6, abbr);
        }
 
        Boolean unconfirm = entity.getUnconfirm();
        if (unconfirm != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(7, unconfirm ? 1l: 0l);
        }
 
        Long class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindLong(8, class_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; a NULL ID gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public School readEntity(Cursor cursor, int offset) {
        // With offset 3, for example, ID comes from column 3 and CLASS_ID from column 10.
        School entity = new School( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // school_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // kid_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // class_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // abbr
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // unconfirm
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // class_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, School entity, int offset) {
        // Overwrites every field of an existing instance in the same order, setting null wherever
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSchool_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setKid_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClass_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAbbr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnconfirm(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setClass_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(School entity, long rowId) {
        // rowId is the id SQLite gave the new row; after this, getKey returns it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(School entity) {
        if(entity != null) {
            // An entity not yet inserted, whose id is null, also yields null.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true; the in-place readEntity and updateKeyAfterInsert both rely on School having
        // setters.
        return true;
    }
    
}
