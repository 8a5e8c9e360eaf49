/*
 * Records search words in t_search_history with the time each was last searched, for a
 * newest-first history list. addData and updateData build a row from the words and the current
 * time through getValues, and the read methods return the words sorted by that time. All methods,
 * clear included through its synchronized block, lock on the single instance. Each one opens and
 * closes the database around its own statements.
 */
package com.fenberen.ishang.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.ishang.IShangApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史表
 * 
 */
public class DBTableSearchHistory {

    public static final String KEY_ID = "id"; // 唯一ID
    public static final String KEY_WORDS = "words";
    /**
     * Declared as long, which gives the column NUMERIC affinity in SQLite, so millisecond values
     * are kept as integers and sort numerically.
     */
    public static final String KEY_TIME = "search_time";

    private static final String TABLE_NAME = "t_search_history";

    /**
     * 创建数据库
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" + KEY_ID + " integer primary key autoincrement, " + KEY_WORDS
            + " text not null, " + KEY_TIME + " long not null);";

    /**
     * 删除表
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private SQLiteDatabase db;

    private DatabaseHelper DBHelper;

    private static DBTableSearchHistory instance;

    private DBTableSearchHistory() {
        // 获取DatabaseHelper对象.
        DBHelper = new DatabaseHelper(IShangApplication.getInstance());
    }

    /**
     * Lazily creates the single instance; the private constructor keeps every caller on it and its
     * lock.
     */
    public static DBTableSearchHistory instance() {
        if (instance == null) {
            instance = new DBTableSearchHistory();
        }
        return instance;
    }

    /**
     * 打开数据库操作句柄。
     */
    private void open() {
        // getWritableDatabase会调用DBHelper的onCreate()方法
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
     * 根据搜索词,更新搜索记录的时间，返回受影响的记录数，失败返回-1。
     * 
     * @param words
     * @return
     */
    public synchronized long updateData(String words) {
        long result = -1;
        try {
            ContentValues values = getValues(words);
            this.open();
            // Matches rows by exact text and sets their time to now; returns the number of rows
            // changed, 0 when the words were never saved.
            result = db.update(TABLE_NAME, values, KEY_WORDS + "=?", new String[] { String.valueOf(words) });
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据搜索词,插入或更新搜索记录到数据库，成功返回记录id，否则返回-1。
     * 
     * @param words
     * @return
     */
    public synchronized long addData(String words) {
        long result = -1;
        try {
            ContentValues values = getValues(words);
            this.open();
            // Deleting the same words before inserting leaves one row per search term with the
            // newest time, and autoincrement gives the new row a larger id than any used before.
            // String.valueOf turns null words into the text "null" for the delete, while the
            // insert of a null value fails the not-null rule and returns -1.
            db.delete(TABLE_NAME, KEY_WORDS + "=?", new String[] { String.valueOf(words) });
            result = db.insert(TABLE_NAME, null, values);
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据搜索词删除此记录
     * 
     * @param words
     * @return
     */
    public synchronized boolean delData(String words) {
        boolean result = false;
        try {
            this.open();
            // True when at least one row with exactly these words was removed.
            if (db.delete(TABLE_NAME, KEY_WORDS + "=?", new String[] { String.valueOf(words) }) > 0) {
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

    public synchronized List<String> getLastDatas(int num) {
        List<String> rs = new ArrayList<String>();
        try {
            this.open();
            // num 10 gives the order "search_time desc limit 10", the ten latest terms; num 0
            // gives an empty list.
            Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID, KEY_WORDS, KEY_TIME }, null, null, null, null, KEY_TIME + " desc limit " + num);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    rs.add(cursor.getString(cursor.getColumnIndex(KEY_WORDS)));
                }
                cursor.close();
            }
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public synchronized List<String> getAllDatas() {
        List<String> rs = new ArrayList<String>();
        try {
            this.open();
            Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID, KEY_WORDS, KEY_TIME }, null, null, null, null, KEY_TIME + " desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    rs.add(cursor.getString(cursor.getColumnIndex(KEY_WORDS)));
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

            // Counts all saved terms; count yields exactly one row, so an empty table gives 0.
            String queryWords = "SELECT count(" + KEY_ID + ") FROM " + TABLE_NAME;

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

    private ContentValues getValues(String words) {
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, System.currentTimeMillis());
        values.put(KEY_WORDS, words);
        return values;
    }

    public void clear() {
        // Takes the same lock as the synchronized methods, so it cannot interleave with them; the
        // null where clause removes every row.
        synchronized (this) {
            try {
                this.open();
                db.delete(TABLE_NAME, null, null);
                this.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
