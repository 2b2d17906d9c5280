/*
 * Maps Parent to the PARENT table for greenDAO. createTable and dropTable manage the schema,
 * bindValues writes six fields into a statement, and readKey and both readEntity methods read them
 * back from a cursor at a given offset. Property ordinals, SQL columns, bind indexes minus one and
 * cursor offsets follow one order: id, kid_id, mobile, name, role, unconfirm. The Boolean
 * unconfirm is stored as an INTEGER 1, 0 or NULL. After an insert, the row id is copied into id.
 */
package com.lannerio.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PARENT".
*/
public class ParentDao extends AbstractDao<Parent, Long> {

    public static final String TABLENAME = "PARENT";

    /**
     * Properties of entity Parent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ID is the local row key; kid_id and mobile identify the parent for equals but are
         * ordinary columns here.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Kid_id = new Property(1, Long.class, "kid_id", false, "KID_ID");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Role = new Property(4, String.class, "role", false, "ROLE");
        /**
         * This Boolean property maps to an INTEGER column, since SQLite has no boolean type.
         */
        public final static Property Unconfirm = new Property(5, Boolean.class, "unconfirm", false, "UNCONFIRM");
    };


    public ParentDao(DaoConfig config) {
        super(config);
    }
    
    public ParentDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing PARENT table is kept instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table sets no uniqueness on KID_ID and MOBILE, so the same child and phone can be
        // stored in several rows.
        db.execSQL("CREATE TABLE " + constraint + "'PARENT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'KID_ID' INTEGER," + // 1: kid_id
                "'MOBILE' TEXT," + // 2: mobile
                "'NAME' TEXT," + // 3: name
                "'ROLE' TEXT," + // 4: role
                "'UNCONFIRM' INTEGER);"); // 5: unconfirm
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Parent entity) {
        // Clearing the reused statement makes every field left unbound below go in as NULL instead
        // of the previous parent's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        Long kid_id = entity.getKid_id();
        if (kid_id != null) {
            stmt.bindLong(2, kid_id);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(5, role);
        }
 
        Boolean unconfirm = entity.getUnconfirm();
        if (unconfirm != null) {
            // true binds 1 and false binds 0; null stays NULL.
            stmt.bindLong(6, unconfirm ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first of this entity's columns, starting at offset; a NULL ID
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Parent readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field. For UNCONFIRM, any nonzero value such as 1 gives
        // true and 0 gives false, so a NULL overrides the false default with null.
        Parent entity = new Parent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // kid_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // role
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // unconfirm
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Parent entity, int offset) {
        // Refills an existing Parent through its setters in the same column order as the
        // constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKid_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRole(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnconfirm(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Parent entity, long rowId) {
        // The new row id is written into the entity so that later updates and deletes find its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Parent entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that Parent objects can be refilled through the setters, as the second
        // readEntity does.
        return true;
    }
    
}
