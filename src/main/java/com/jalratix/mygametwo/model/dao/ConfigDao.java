/*
 * Maps Config objects to CONFIG rows for greenDAO's AbstractDao, with column 0 KEY as the text
 * primary key and column 1 VALUE. The bindValues methods copy an entity into statement parameters
 * 1 and 2. readKey and readEntity read the columns back from a cursor starting at an offset. The
 * key methods let the base class find rows by the string key, which load(key) and insertOrReplace
 * in DataAccess rely on.
 */
package com.jalratix.mygametwo.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONFIG": the key/value rows of {@link Config}, the key being the primary key.
 * Written by hand in the form greenDAO's generator gives its DAOs.
 */
public class ConfigDao extends AbstractDao<Config, String> {

    public static final String TABLENAME = "CONFIG";

    /**
     * Properties of entity Config.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must match cursor column offset + 0 and statement parameter 1; the true flag
         * marks the primary key.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }


    public ConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so a call on an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Config entity) {
        // Clearing first leaves a null field's parameter NULL, instead of the value bound for the
        // previous entity on this reused statement.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Config entity) {
        // Same binding as the DatabaseStatement variant; both must stay in step.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Config readEntity(Cursor cursor, int offset) {
        Config entity = new Config( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Config entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(Config entity, long rowId) {
        // The string key is the primary key, so the SQLite rowId from the insert is ignored and
        // the entity's own key is returned.
        return entity.getKey();
    }

    @Override
    public String getKey(Config entity) {
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Config entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update and insertOrReplace change the VALUE of an existing row.
        return true;
    }

}
