/*
 * Maps UnNorWaveDataModel to and from its table for greenDAO's AbstractDao. Properties fixes each
 * field's ordinal and column name. Both bindValues methods write an entity into a statement with
 * parameters 1 to 3 in that order, and both readEntity methods read a cursor row from an offset in
 * the same order. After an insert the new row id is stored in the entity, and getKey and hasKey
 * report it from there.
 */
package com.dalredex.healtindex.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "UN_NOR_WAVE_DATA_MODEL".
 */
public class UnNorWaveDataModelDao extends AbstractDao<UnNorWaveDataModel, Long> {

    public static final String TABLENAME = "UN_NOR_WAVE_DATA_MODEL";

    /**
     * Properties of entity UnNorWaveDataModel; can be used for QueryBuilder and for referencing
     * column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make this the key property, held in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
    }

    public UnNorWaveDataModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left as it is instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserting a NULL id gets a
        // fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"UN_NOR_WAVE_DATA_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"DATA\" TEXT);"); // 2: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UN_NOR_WAVE_DATA_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UnNorWaveDataModel entity) {
        // Statements are reused, and without clearing them a null id or data would keep the
        // previous entity's bound value.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id stays NULL, so SQLite assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The timestamp is primitive and always bound, which matches its NOT NULL column.
        stmt.bindLong(2, entity.getTimestamp());

        String data = entity.getData();
        // Null data is left unbound and is stored as NULL.
        if (data != null) {
            stmt.bindString(3, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UnNorWaveDataModel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset points at this entity's first column, for cursors whose rows carry columns
        // before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UnNorWaveDataModel readEntity(Cursor cursor, int offset) {
        UnNorWaveDataModel entity = new UnNorWaveDataModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // timestamp
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UnNorWaveDataModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(UnNorWaveDataModel entity, long rowId) {
        // rowId equals the _id value because _id aliases the rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UnNorWaveDataModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UnNorWaveDataModel entity) {
        // Unlike getKey, this expects a non-null entity. A false result means the entity has no
        // key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
