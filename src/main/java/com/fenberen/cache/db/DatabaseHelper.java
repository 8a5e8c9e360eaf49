/*
 * Keeps one DAO's table in the cache database at that DAO's own table version. initTable is the
 * only place where the schema is built. It makes sure the table_version registry exists and reads
 * the version stored for the DAO's table. When that version differs or is absent, it has the DAO
 * drop and create its table, then records the new version. The SQLiteOpenHelper database version
 * plays no part, so onCreate and onUpgrade do nothing.
 */
package com.fenberen.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 缓存库的打开助手。库里的各表由各自的DAO（DBBase子类）建立：initTable按DAO的表版本建表，
 * 版本变化时删表重建；各表版本记在table_version表中。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String VERSION_TABLE = "table_version";

    /**
     * The single DAO whose table name, version and create and delete steps initTable uses.
     */
    private final DBBase<?> dbBase;

    public DatabaseHelper(Context context, String name, DBBase<?> dbBase, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
        this.dbBase = dbBase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表在initTable中建立
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 各表按自己的表版本在initTable中升级
    }

    /**
     * 确保本DAO的表存在且是当前表版本
     */
    public void initTable() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // IF NOT EXISTS lets every call run this, so the first DAO to initialise sets up the
            // registry.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE + "(tableName text primary key,version integer)");
            String table = dbBase.getTableName();
            int version = dbBase.getTableVersion();
            Cursor cursor = db.query(VERSION_TABLE, new String[]{"version"}, "tableName=?", new String[]{table},
                    null, null, null);
            Integer oldVersion = cursor.moveToFirst() ? cursor.getInt(0) : null;
            cursor.close();
            // Example: stored 1 and DAO version 2 drops and recreates the table. No stored row
            // only creates it, since no registered table exists to drop. Equal versions do
            // nothing.
            if (oldVersion == null || oldVersion != version) {
                db.beginTransaction();
                try {
                    if (oldVersion != null) {
                        dbBase.deleteTable(db);
                    }
                    dbBase.createTable(db);
                    ContentValues values = new ContentValues();
                    values.put("tableName", table);
                    values.put("version", version);
                    db.replace(VERSION_TABLE, null, values);
                    // If any step throws before this, endTransaction rolls back, so the version
                    // row keeps its old value and the next call retries.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            // The database is closed after every call, so each initTable opens it afresh through
            // getWritableDatabase.
            db.close();
        }
    }
}
