/*
 * Stores favourite files (name, size, time, type, path) in the file_fav table of the app's SQLite
 * database. Each synchronized method opens the writable database through its own DatabaseHelper,
 * runs one statement and closes it again, so the db field holds a live handle only inside a call.
 * insertSql and getAll instead use db as it stands. The caller must call open() before them and
 * close() after, with no other method of this class in between, because each of those ends by
 * closing the handle.
 */
package com.fenberen.ishang.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.ishang.IShangApplication;

public class DBTableFileFav {

    // fav的Key数据库字段
    public static final String KEY_ROWID = "_id"; // 唯一ID
    public static final String KEY_NAME = "name";
    public static final String KEY_SIZE = "size";
    public static final String KEY_TIME = "time";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PATH = "path";

    /**
     * The table also has spare columns other1, other2 and other3, which no method here reads or
     * writes, so they stay null.
     */
    private static final String TABLE_NAME = "file_fav";

    /**
     * 创建数据库
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_NAME + " text not null, " + KEY_SIZE + " integer not null, " + KEY_TIME + " integer not null, " + KEY_TYPE + " integer not null," + KEY_PATH
            + " text not null " + ",other1 integer" + ",other2 text" + ",other3 text" + ");";

    /**
     * 删除表
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Set by open() and reset to null by close(), so between calls it is null unless a caller has
     * opened it for insertSql or getAll.
     */
    private SQLiteDatabase db;

    /**
     * Helper for the IShangDB database; closing it also closes the handle that db points to.
     */
    private DatabaseHelper DBHelper;

    private static DBTableFileFav instance;

    public DBTableFileFav() {
        // 获取DatabaseHelper对象.
        DBHelper = new DatabaseHelper(IShangApplication.getInstance());
    }

    /**
     * Creates the shared instance on first call; the synchronized methods lock on the object, so
     * they serialize only calls made through the same instance.
     */
    public static DBTableFileFav getInstance() {
        if (instance == null) {
            instance = new DBTableFileFav();
        }
        return instance;
    }

    /**
     * 打开数据库操作句柄。
     */
    public void open() {
        // getWritableDatabase会调用DBHelper的onCreate()方法
        db = DBHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库句柄
     */
    public void close() {
        DBHelper.close();
        db = null;

    }

    /**
     * 根据文件信息,插入收藏文件记录到数据库，成功返回记录id，否则返回-1。
     * 
     * @param name
     * @param size
     * @param time
     * @param type
     * @param path
     * @return
     */
    public synchronized long insert(String name, long size, long time, int type, String path) {
        // Stays -1 if open or insert throws; SQLiteDatabase.insert itself also returns -1 when the
        // row cannot be stored, such as a null name or path meeting a not-null column.
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, name);
            values.put(KEY_SIZE, size);
            values.put(KEY_TIME, time);
            values.put(KEY_TYPE, type);
            values.put(KEY_PATH, path);

            this.open();
            // On success this is the new _id, which only grows from insert to insert because the
            // key is autoincrement.
            result = db.insert(TABLE_NAME, null, values);
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据sql语句,插入收藏文件记录到数据库（需先调用open()）
     * 
     * @param name
     * @param uri
     * @param size
     * @param time
     * @param type
     */
    public synchronized void insertSql(String name, String uri, long size, long time, int type) {
        // Columns are bound by position, so the second argument, uri, goes into path, whereas
        // insert takes path last.
        String sql = "insert into " + TABLE_NAME + " (name,path,size,time,type) " + "values (?,?,?,?,?);";
        db.execSQL(sql, new Object[] { name, uri, size, time, type });

    }

    /**
     * 根据id删除此记录
     * 
     * @param id
     * @return
     */
    public synchronized boolean delete(int id) {
        // Like the other writers this overload is synchronized, so it cannot run at the same
        // time as them on the shared instance.
        boolean result = false;
        try {
            this.open();
            // The id is written into the where text, e.g. id 7 gives "_id=7"; delete returns the
            // number of rows removed, so the result is true only if a row with that id existed.
            if (db.delete(TABLE_NAME, KEY_ROWID + "=" + id, null) > 0) {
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

    // 根据path删除
    public synchronized boolean delete(String path) {
        boolean result = false;
        try {
            this.open();
            // The path is bound as an argument, so quotes in it are matched literally; every row
            // with that exact path is removed, whatever its type.
            if (db.delete(TABLE_NAME, KEY_PATH + "=?", new String[] { path }) > 0) {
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

    // 根据path&&type删除
    public synchronized boolean delete(String path, int type) {
        boolean result = false;
        try {
            this.open();
            // With path "/sdcard/a.mp3" and type 2 the arguments are "/sdcard/a.mp3" and "2";
            // SQLite applies the type column's integer affinity to the bound text, so it matches
            // rows stored with 2.
            if (db.delete(TABLE_NAME, KEY_PATH + "=? and " + KEY_TYPE + "=? ", new String[] { path, String.valueOf(type) }) > 0) {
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

    /**
     * 清空file_fav表数据
     * 
     * @return
     */
    public synchronized boolean deleteAll() {
        boolean result = false;
        try {
            this.open();
            // A null where clause removes every row and delete returns how many, so the method
            // returns false when the table was already empty.
            if (db.delete(TABLE_NAME, null, null) > 0) {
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

    /**
     * 根据id更新记录
     * 
     * @param id
     * @param name
     * @param size
     * @param time
     * @param type
     * @param path
     * @return
     */
    public synchronized boolean update(int id, String name, long size, long time, int type, String path) {
        boolean result = false;
        try {
            this.open();
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, name);
            values.put(KEY_SIZE, size);
            values.put(KEY_TIME, time);
            values.put(KEY_TYPE, type);
            values.put(KEY_PATH, path);

            // All five columns are overwritten, not only the changed ones; the result is false
            // when no row has this id.
            if (db.update(TABLE_NAME, values, KEY_ROWID + "=" + id, null) > 0) {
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

    // 根据fileType取文件数(音乐,图片等...)
    public synchronized int getCountByType(int type) {
        int dataCount = 0;
        try {
            this.open();

            // The type goes into the SQL text, e.g. 3 gives "SELECT count(_id) FROM file_fav WHERE
            // type = 3"; count always yields one row, so no matches give 0.
            String queryWords = "SELECT count(_id) FROM " + TABLE_NAME + " WHERE type = " + type;

            Cursor cursor = db.rawQuery(queryWords, null);

            if (cursor != null && cursor.moveToFirst()) {
                dataCount = cursor.getInt(0);
                cursor.close();
            }

            this.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Closes here too, so a failed query still releases the handle opened above.
            this.close();
        }
        return dataCount;
    }

    // 获取所有收藏记录数
    public synchronized int getAllCount() {
        int dataCount = 0;
        try {
            this.open();

            String queryWords = "SELECT count(_id) FROM " + TABLE_NAME;

            Cursor cursor = db.rawQuery(queryWords, null);

            if (cursor != null && cursor.moveToFirst()) {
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

    /**
     * Uses the current handle without opening it, so it works only between an explicit open() and
     * close(); the caller owns the returned cursor and must finish with it before close(). No
     * order is given, so rows come in whatever order SQLite returns.
     */
    public Cursor getAll() {
        return db.query(TABLE_NAME, new String[] { KEY_ROWID, KEY_NAME, KEY_SIZE, KEY_TIME, KEY_TYPE, KEY_PATH }, null, null, null, null, null);
    }

}
