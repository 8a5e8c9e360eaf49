/*
 * Opens the IShangDB database at schema version 3 and creates the tables of all four table classes
 * on first open. Each table class makes its own helper, but all of them share this one database
 * file. Any raise of the version runs onUpgrade on the next open.
 */
package com.fenberen.ishang.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    private static final String DATABASE_NAME = "IShangDB";
    /**
     * Raising this makes the next open call onUpgrade, which empties both history tables.
     */
    public static final int DATABASE_VERSION = 3;


    /**
     * @param context
     */
    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // 这里做表的创建
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBTableListenHistory.CREATE_TABLE);
        db.execSQL(DBTableSearchHistory.CREATE_TABLE);
        db.execSQL(TableFavourite.CREATE_TABLE);
        db.execSQL(DBTableFileFav.CREATE_TABLE);
    }

    // 这里做表的drop
    private void onDrop(SQLiteDatabase db) {
        db.execSQL(DBTableListenHistory.DROP_TABLE);
        db.execSQL(DBTableSearchHistory.DROP_TABLE);
    }

    @Override
    // 这里做表的升级
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // 删除表重建
        updateFileRecord(db);
        // 建表语句都是 if not exists：缺少的收藏表建出，已有的收藏保留
        onCreate(db);
    }

    /**
     * Drops and recreates the listen and search history tables, so both end up empty; the two
     * favourite tables are not touched.
     */
    public void updateFileRecord(SQLiteDatabase db) {
        // 删除表数据
        db.execSQL(DBTableListenHistory.DROP_TABLE);
        db.execSQL(DBTableListenHistory.CREATE_TABLE);

        db.execSQL(DBTableSearchHistory.DROP_TABLE);
        db.execSQL(DBTableSearchHistory.CREATE_TABLE);
    }
}
