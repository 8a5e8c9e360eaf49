/*
 * Stores favourite resources in t_ishang_fav, keyed by resource id. addFav turns a ResBase into a
 * row through RingValues, delFav removes one by id, and getAllFavs reads them all back as ResBase
 * objects. Each method is synchronized on the single instance and opens and closes the database
 * around its own statement.
 */
package com.fenberen.ishang.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.IShangApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏铃音表
 * 
 */
public class TableFavourite {

    /**
     * As the integer primary key this is also the row id, so a resource can be a favourite only
     * once.
     */
    public static final String KEY_ROWID = BaseColumns._ID; // 资源ID
    public static final String KEY_NAME = "name";
    public static final String KEY_PLAY_URL = "play_url";
    public static final String KEY_TIME = "time";
    public static final String KEY_TYPE = "usetype";
    public static final String KEY_SINGER = "singer";

    private static final String TABLE_NAME = "t_ishang_fav";

    /**
     * 创建数据库
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" + KEY_ROWID + " integer primary key, " + KEY_NAME
            + " text not null, " + KEY_TIME + " integer not null, usetype integer not null," + KEY_PLAY_URL + " text not null," + KEY_SINGER
            + " text not null);";

    /**
     * 删除表
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private SQLiteDatabase db;

    private DatabaseHelper DBHelper;

    private static TableFavourite instance;

    private TableFavourite() {
        // 获取DatabaseHelper对象.
        DBHelper = new DatabaseHelper(IShangApplication.getInstance());
    }

    /**
     * Lazily creates the single shared instance; the private constructor keeps all callers on it.
     */
    public static TableFavourite instance() {
        if (instance == null) {
            instance = new TableFavourite();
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
     * 根据资源信息,插入收藏记录到数据库，成功返回记录id，否则返回-1。
     * 
     * @param data
     * @return
     */
    public synchronized long addFav(ResBase data) {
        long result = -1;
        try {
            ContentValues values = RingValues(data);
            this.open();
            // Adding the same resId a second time breaks the primary key, and
            // SQLiteDatabase.insert then returns -1 rather than throwing. So -1 means the resource
            // was already a favourite or the insert failed; on success the result equals resId.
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
    public synchronized boolean delFav(long id) {
        boolean result = false;
        try {
            this.open();
            // The id goes into the where text, e.g. 42 gives "_id=42"; the result is true only
            // when that favourite existed.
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

    public synchronized List<ResBase> getAllFavs() {
        // Opens the handle, reads all rows, then closes it.
        this.open();
        // No order is given, so rows come back in whatever order SQLite returns.
        Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ROWID, KEY_NAME, KEY_SINGER, KEY_TIME, KEY_TYPE, KEY_PLAY_URL }, null, null, null, null, null);
        List<ResBase> favs = new ArrayList<ResBase>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ResBase data = new ResBase();
                // Only id, name and type are copied back; singer, time and play URL are selected
                // but not read, and singer and play URL are empty text for rows added through
                // addFav.
                data.resId = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
                data.resName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                data.resType = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
                favs.add(data);
            }
            cursor.close();
        }
        this.close();
        return favs;
    }

    /**
     * Maps resName, resId and resType to their columns; resId becomes the primary key. The time is
     * when the favourite is added; a ResBase carries no singer or play URL, so those not-null
     * columns get an empty text.
     */
    private ContentValues RingValues(ResBase data) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, data.resName);
        values.put(KEY_ROWID, data.resId);
        values.put(KEY_TYPE, data.resType);
        values.put(KEY_TIME, System.currentTimeMillis());
        values.put(KEY_PLAY_URL, "");
        values.put(KEY_SINGER, "");
        return values;
    }

}
