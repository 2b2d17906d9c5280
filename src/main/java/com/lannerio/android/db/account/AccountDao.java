/*
 * Maps Account to the ACCOUNT table for greenDAO. createTable and dropTable manage the schema,
 * bindValues writes the nine fields into a statement, and readKey and both readEntity methods read
 * them back from a cursor at a given offset. Property ordinals, SQL columns, bind indexes minus
 * one and cursor offsets all follow the same order: id, user_id, token, name, mobile, avatar_url,
 * islogin, setting, role. A new column must take the same position in every one of them. After an
 * insert, the generated row id is copied back into the entity's id.
 */
package com.lannerio.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used by the readEntity offsets. bindValues
         * uses that position plus one, because SQLite parameters start at 1; for example, user_id
         * at ordinal 1 binds to parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "MOBILE");
        public final static Property Avatar_url = new Property(5, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Islogin = new Property(6, Integer.class, "islogin", false, "ISLOGIN");
        public final static Property Setting = new Property(7, Integer.class, "setting", false, "SETTING");
        public final static Property Role = new Property(8, String.class, "role", false, "ROLE");
    };


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS 'ACCOUNT', so
        // running it on an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // 'ID' INTEGER PRIMARY KEY makes ID the SQLite row id, so a row inserted without an ID
        // gets a new one.
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: user_id
                "'TOKEN' TEXT," + // 2: token
                "'NAME' TEXT," + // 3: name
                "'MOBILE' TEXT," + // 4: mobile
                "'AVATAR_URL' TEXT," + // 5: avatar_url
                "'ISLOGIN' INTEGER," + // 6: islogin
                "'SETTING' INTEGER," + // 7: setting
                "'ROLE' TEXT);"); // 8: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // The statement is reused for each entity. Clearing first makes every parameter left
        // unbound below go in as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            // Integer values widen to long for binding and come back through getInt.
            stmt.bindLong(2, user_id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(6, avatar_url);
        }
 
        Integer islogin = entity.getIslogin();
        if (islogin != null) {
            // islogin and setting are bound as plain integers; the setting bitmask is stored
            // unchanged.
            stmt.bindLong(7, islogin);
        }
 
        Integer setting = entity.getSetting();
        if (setting != null) {
            stmt.bindLong(8, setting);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(9, role);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, 0 for a plain query; ID
        // is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field. For example, a row stored without SETTING yields
        // setting null rather than the field's default mask.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar_url
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // islogin
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // setting
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // role
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Uses the same column order as the constructor above, but refills an existing object
        // through its setters.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIslogin(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSetting(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRole(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // Copies the new row id into the entity so that later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that Account objects can be refilled through the setters, as the second
        // readEntity does.
        return true;
    }
    
}
