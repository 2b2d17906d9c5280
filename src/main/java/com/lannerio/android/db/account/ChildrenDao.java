/*
 * Maps the child entity to the CHILDREN table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes eleven fields into a statement, and readKey and both readEntity
 * methods read them back from a cursor at a given offset. The primary key is kid_id, not a
 * separate local id. Property ordinals, SQL columns, bind indexes minus one and cursor offsets
 * share one order ending in already_tip. already_tip is a Boolean kept in an INTEGER column as 1,
 * 0 or NULL. After an insert, the row id is copied into kid_id.
 */
package com.lannerio.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CHILDREN".
*/
public class ChildrenDao extends AbstractDao<Children, Long> {

    public static final String TABLENAME = "CHILDREN";

    /**
     * Properties of entity Children.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * KID_ID is both the entity key and the SQLite row id; the ordinal 0 here matches cursor
         * offset 0 and bind parameter 1.
         */
        public final static Property Kid_id = new Property(0, Long.class, "kid_id", true, "KID_ID");
        /**
         * USER_ID holds the owning account's user_id, which Account.resetChildrenUserId copies
         * into each child.
         */
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Nick = new Property(3, String.class, "nick", false, "NICK");
        public final static Property Birth = new Property(4, String.class, "birth", false, "BIRTH");
        public final static Property Gender = new Property(5, String.class, "gender", false, "GENDER");
        public final static Property Role = new Property(6, String.class, "role", false, "ROLE");
        public final static Property Ethnic = new Property(7, String.class, "ethnic", false, "ETHNIC");
        public final static Property Avatar_url = new Property(8, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Health = new Property(9, String.class, "health", false, "HEALTH");
        /**
         * SQLite has no boolean type, so this Boolean property maps to an INTEGER column.
         */
        public final static Property Already_tip = new Property(10, Boolean.class, "already_tip", false, "ALREADY_TIP");
    };


    public ChildrenDao(DaoConfig config) {
        super(config);
    }
    
    public ChildrenDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing CHILDREN table is left as it is instead of causing an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because KID_ID is INTEGER PRIMARY KEY, inserting a child with a null kid_id makes SQLite
        // choose the key.
        db.execSQL("CREATE TABLE " + constraint + "'CHILDREN' (" + //
                "'KID_ID' INTEGER PRIMARY KEY ," + // 0: kid_id
                "'USER_ID' INTEGER," + // 1: user_id
                "'NAME' TEXT," + // 2: name
                "'NICK' TEXT," + // 3: nick
                "'BIRTH' TEXT," + // 4: birth
                "'GENDER' TEXT," + // 5: gender
                "'ROLE' TEXT," + // 6: role
                "'ETHNIC' TEXT," + // 7: ethnic
                "'AVATAR_URL' TEXT," + // 8: avatar_url
                "'HEALTH' TEXT," + // 9: health
                "'ALREADY_TIP' INTEGER);"); // 10: already_tip
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHILDREN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Children entity) {
        // The statement is reused, so clearing first makes any null field below go in as NULL
        // rather than an older entity's value.
        stmt.clearBindings();
 
        Long kid_id = entity.getKid_id();
        if (kid_id != null) {
            // A null kid_id leaves parameter 1 NULL, which makes SQLite assign the next row id on
            // insert.
            stmt.bindLong(1, kid_id);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            // The Integer user_id widens to long for binding and is read back with getInt.
            stmt.bindLong(2, user_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(4, nick);
        }
 
        String birth = entity.getBirth();
        if (birth != null) {
            stmt.bindString(5, birth);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(6, gender);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(7, role);
        }
 
        String ethnic = entity.getEthnic();
        if (ethnic != null) {
            stmt.bindString(8, ethnic);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(9, avatar_url);
        }
 
        String health = entity.getHealth();
        if (health != null) {
            stmt.bindString(10, health);
        }
 
        Boolean already_tip = entity.getAlready_tip();
        if (already_tip != null) {
            // true binds 1 and false binds 0, while null leaves NULL, so the column holds three
            // states.
            stmt.bindLong(11, already_tip ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; KID_ID comes first, so NULL
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Children readEntity(Cursor cursor, int offset) {
        // ALREADY_TIP is read with getShort: any nonzero value such as 1 gives true, 0 gives
        // false, and NULL gives null. The other columns map NULL to null in the same way.
        Children entity = new Children( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // kid_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nick
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birth
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gender
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // role
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ethnic
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // avatar_url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // health
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // already_tip
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Children entity, int offset) {
        // Refills an existing object column by column, in the same order as the constructor above.
        entity.setKid_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNick(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBirth(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRole(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEthnic(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvatar_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHealth(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Uses the same three-way mapping for ALREADY_TIP as the constructor: nonzero is true, 0
        // is false, NULL is null.
        entity.setAlready_tip(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Children entity, long rowId) {
        // The generated row id becomes kid_id, so a child inserted with a null kid_id now carries
        // its assigned key.
        entity.setKid_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Children entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getKid_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that Children objects can be refilled through the setters, as the second
        // readEntity does.
        return true;
    }
    
}
