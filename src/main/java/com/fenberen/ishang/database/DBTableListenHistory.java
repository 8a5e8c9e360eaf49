/*
 * Keeps a history of rings that were listened to in t_listen_history, one row per resource id,
 * holding the ring's JSON and the time it was last stored. addData and updateData turn a Ring into
 * a row through getValues, which stamps the current time. The read methods rebuild Rings from the
 * JSON, newest first. Every public method is synchronized on the single instance and opens and
 * closes the database around its own work.
 */
package com.fenberen.ishang.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.IShangApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 试听历史表
 * 
 */
public class DBTableListenHistory {

    /**
     * As the integer primary key, _id is also the SQLite row id, so the table holds at most one
     * row per ring.
     */
    public static final String KEY_RESID = BaseColumns._ID; // 资源ID
    public static final String KEY_TIME = "time";
    public static final String KEY_JSON = "json";

    private static final String TABLE_NAME = "t_listen_history";

    /**
     * 创建数据库
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" + KEY_RESID + " integer primary key, " + KEY_JSON + " text not null, "
            + KEY_TIME + " integer not null);";

    /**
     * 删除表
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private SQLiteDatabase db;

    private DatabaseHelper DBHelper;

    private static DBTableListenHistory instance;

    private DBTableListenHistory() {
        // 获取DatabaseHelper对象.
        DBHelper = new DatabaseHelper(IShangApplication.getInstance());
    }

    /**
     * Lazily creates the single instance; the constructor is private, so all callers share it and
     * its lock.
     */
    public static DBTableListenHistory instance() {
        if (instance == null) {
            instance = new DBTableListenHistory();
        }
        return instance;
    }

    /**
     * 打开数据库操作句柄。
     */
    private void open() {
        db = DBHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库句柄
     */
    private void close() {
        DBHelper.close();
        db = null;

    }

    /**
     * 根据铃音信息,更新铃音试听记录，返回受影响的记录数，失败返回-1。
     * 
     * @param data
     * @return
     */
    public synchronized long updateData(Ring data) {
        long result = -1;
        try {
            ContentValues values = getValues(data);
            this.open();
            // Rewrites json and time for the row whose _id equals data.resId; returns 0 when that
            // ring has no row yet, whereas addData would insert it.
            result = db.update(TABLE_NAME, values, KEY_RESID + "=" + data.resId, null);
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据铃音信息,插入或更新铃音试听记录到数据库，成功返回记录id，否则返回-1。
     * 
     * @param data
     * @return
     */
    public synchronized long addData(Ring data) {
        long result = -1;
        try {
            ContentValues values = getValues(data);
            this.open();
            // Removing any older row first keeps one row per ring and gives it a fresh time, so a
            // replayed ring moves to the top; insert then returns the row id, which equals resId,
            // e.g. 1001 for resId 1001.
            db.delete(TABLE_NAME, KEY_RESID + "=" + data.resId, null);
            result = db.insert(TABLE_NAME, null, values);
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据id删除此记录
     * 
     * @param id
     * @return
     */
    public synchronized boolean delData(long id) {
        boolean result = false;
        try {
            this.open();
            if (db.delete(TABLE_NAME, KEY_RESID + "=" + id, null) > 0) {
                result = true;
            } else {
                result = false;
            }
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized List<Ring> getLastDatas(int num) {
        List<Ring> rs = new ArrayList<Ring>();
        try {
            this.open();
            // The limit rides on the order-by text: num 5 gives "time desc limit 5", the five
            // latest rings, and num 0 gives an empty list.
            Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_RESID, KEY_JSON, KEY_TIME }, null, null, null, null, KEY_TIME + " desc limit " + num);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Ring data = new Ring();
                    // Each Ring is rebuilt only from the json column; the _id and time columns are
                    // selected but not read.
                    data.fromJSON(cursor.getString(cursor.getColumnIndex(KEY_JSON)));
                    rs.add(data);
                }
                cursor.close();
            }
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public synchronized List<Ring> getAllDatas() {
        List<Ring> rs = new ArrayList<Ring>();
        try {
            this.open();
            Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_RESID, KEY_JSON, KEY_TIME }, null, null, null, null, KEY_TIME + " desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Ring data = new Ring();
                    data.fromJSON(cursor.getString(cursor.getColumnIndex(KEY_JSON)));
                    rs.add(data);
                }
                cursor.close();
            }
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public synchronized int getCount(String userKey) {
        int dataCount = 0;
        try {
            this.open();

            // Counts all rows; count yields exactly one row, so moveToFirst lands on it and an
            // empty table gives 0.
            String queryWords = "SELECT count(" + KEY_RESID + ") FROM " + TABLE_NAME;

            Cursor cursor = db.rawQuery(queryWords, null);

            if (cursor != null) {
                cursor.moveToFirst();
                dataCount = cursor.getInt(0);
                cursor.close();
            }

            this.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
        }
        return dataCount;
    }

    private ContentValues getValues(Ring data) {
        ContentValues values = new ContentValues();
        values.put(KEY_RESID, data.resId);
        // The time is taken when the values are built, so it marks the latest add or update, which
        // is what the newest-first queries sort on.
        values.put(KEY_TIME, System.currentTimeMillis());
        values.put(KEY_JSON, data.toJSON(null).toString());
        return values;
    }

}
