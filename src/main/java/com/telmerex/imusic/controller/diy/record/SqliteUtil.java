/*
 * Keeps one integer call state in a single-table SQLite database so it survives restarts:
 * updateState overwrites row 1 and getOldState reads it back. Both methods catch database errors,
 * and a failed read gives 0.
 */
package com.telmerex.imusic.controller.diy.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 记住上一次的通话状态（录音、配音界面据此判断接听、挂断），存在本地数据库里
 */
public class SqliteUtil extends SQLiteOpenHelper {
    private static final String DATABASE = "diy_call_state.db";
    private static final String TABLE = "callstate";

    public SqliteUtil(Context context) {
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + "(_id INTEGER PRIMARY KEY, state INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 上一次的通话状态，没记过时为0（空闲）
     */
    public int getOldState() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select state from " + TABLE + " where _id = ?", new String[] { "1" });
            // When no row exists yet, as before the first updateState, the result is 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void updateState(int state) {
        ContentValues cv = new ContentValues();
        cv.put("_id", 1);
        cv.put("state", state);
        try {
            // replace inserts row 1, or deletes and reinserts it when it exists, so the table
            // never holds more than that one row.
            getWritableDatabase().replace(TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
