/*
 * Stores Album objects in the ALBUM table with twelve columns and a Long ID key, using greenDAO's
 * AbstractDao. Writes go through bindValues, which fills statement parameters 1 to 12 in column
 * order. Reads go through readKey and the two readEntity methods, which take columns offset + 0 to
 * offset + 11 from a cursor. The Properties ordinals, the CREATE TABLE column list, the parameter
 * numbers and the cursor offsets are one shared sequence and must be kept aligned. After an
 * insert, updateKeyAfterInsert puts the SQLite row id into the entity's id.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ALBUM".
*/
public class AlbumDao extends AbstractDao<Album, Long> {

    public static final String TABLENAME = "ALBUM";

    /**
     * Properties of entity Album.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * Id is the only one marked as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        /**
         * Integer-typed properties live in INTEGER columns: bindValues widens them with bindLong
         * and readEntity reads them back with getInt.
         */
        public final static Property G_album_id = new Property(2, Integer.class, "g_album_id", false, "G_ALBUM_ID");
        public final static Property Client_album_id = new Property(3, Integer.class, "client_album_id", false, "CLIENT_ALBUM_ID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property Created_at = new Property(6, Integer.class, "created_at", false, "CREATED_AT");
        public final static Property Numbers = new Property(7, Integer.class, "numbers", false, "NUMBERS");
        public final static Property Total_discussions = new Property(8, Integer.class, "total_discussions", false, "TOTAL_DISCUSSIONS");
        /**
         * Stored as TEXT, unlike the numeric flags elsewhere in this table.
         */
        public final static Property Owned = new Property(9, String.class, "owned", false, "OWNED");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property Scope = new Property(11, String.class, "scope", false, "SCOPE");
    };


    public AlbumDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form takes a CommonDaoSession, grouping ALBUM with the other common tables such as
     * GROUPS_CHAT and IMAGE.
     */
    public AlbumDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the SQL is plain CREATE TABLE 'ALBUM' (...) and fails if the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY is SQLite's row id, so an insert with ID left unbound is given a
        // new id, which updateKeyAfterInsert then reports back.
        db.execSQL("CREATE TABLE " + constraint + "'ALBUM' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'G_ALBUM_ID' INTEGER," + // 2: g_album_id
                "'CLIENT_ALBUM_ID' INTEGER," + // 3: client_album_id
                "'TITLE' TEXT," + // 4: title
                "'TEXT' TEXT," + // 5: text
                "'CREATED_AT' INTEGER," + // 6: created_at
                "'NUMBERS' INTEGER," + // 7: numbers
                "'TOTAL_DISCUSSIONS' INTEGER," + // 8: total_discussions
                "'OWNED' TEXT," + // 9: owned
                "'STATUS' INTEGER," + // 10: status
                "'SCOPE' TEXT);"); // 11: scope
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op rather than an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALBUM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Album entity) {
        // Clears the values left from the previous entity on a reused statement, so each skipped
        // null field is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter numbers are 1-based: Id, ordinal 0, binds to parameter 1.
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        Integer g_album_id = entity.getG_album_id();
        if (g_album_id != null) {
            // An Integer such as 7 is widened to the long 7; a null skips the bind and the column
            // becomes NULL.
            stmt.bindLong(3, g_album_id);
        }
 
        Integer client_album_id = entity.getClient_album_id();
        if (client_album_id != null) {
            stmt.bindLong(4, client_album_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        Integer created_at = entity.getCreated_at();
        if (created_at != null) {
            // created_at is an Integer here, so it is bound as a long integer, not as text.
            stmt.bindLong(7, created_at);
        }
 
        Integer numbers = entity.getNumbers();
        if (numbers != null) {
            stmt.bindLong(8, numbers);
        }
 
        Integer total_discussions = entity.getTotal_discussions();
        if (total_discussions != null) {
            stmt.bindLong(9, total_discussions);
        }
 
        String owned = entity.getOwned();
        if (owned != null) {
            stmt.bindString(10, owned);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            // scope, ordinal 11, is the twelfth and last parameter.
            stmt.bindString(12, scope);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL there gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Album readEntity(Cursor cursor, int offset) {
        // Builds a new Album from twelve consecutive columns; with offset 0 they are columns 0
        // through 11, in the order of the constructor's parameters.
        Album entity = new Album( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // g_album_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // client_album_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // created_at
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // numbers
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // total_discussions
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // owned
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // scope
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Album entity, int offset) {
        // Refreshes an existing Album in place, overwriting each field, including with null where
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setG_album_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setClient_album_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNumbers(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setTotal_discussions(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOwned(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setScope(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Album entity, long rowId) {
        // rowId is the id SQLite assigned; storing it lets getKey return it for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Album entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true; the in-place readEntity and updateKeyAfterInsert need Album to have
        // setters.
        return true;
    }
    
}
