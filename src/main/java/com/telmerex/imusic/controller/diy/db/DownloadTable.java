/*
 * Defines the download table's schema and static helpers that insert, query, count, update and
 * delete its rows through a caller-supplied SQLiteDatabase. The create statement is built once in
 * the static block and run by IMusicDataBase.onCreate. Every helper except insert closes the
 * database in a finally block, so each call needs a freshly opened handle.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmerex.imusic.controller.diy.crdiy_0.util.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:下载表的字段说明
 */
public class DownloadTable {
    /**
     * The create statement below writes the table name "download" literally instead of using this
     * constant, so the two must be changed together.
     */
    static final String TABLE_NAME = "download";
    //_id            INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT
    public static final String ID = "_id";
    public static final String RESID = "resid";
    public static final String RESTYPE = "restype";
    public static final String RESFLAG = "resflag";
    public static final String SONGNAME = "songname";
    public static final String SINGER = "singer";
    public static final String DOWNLOADURL = "downloadurl";
    public static final String FORMAT = "format";
    public static final String DOWNLOADEDSIZE = "downloadedsize";
    public static final String TOTALSIZE = "totalsize";
    public static final String STATUS = "status";

    public static final String CREATE_SONGLIST_SQL;


    static {
        // Column order here fixes the table layout; restype, resflag and status are declared as
        // short, which SQLite accepts and gives numeric affinity.
        CREATE_SONGLIST_SQL  = "create table "
                + "if not exists "
                + "download("

                + "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + RESID + " integer,"
                + RESTYPE + " short,"
                + RESFLAG + " short,"
                + SONGNAME + " TEXT NOT NULL,"
                + SINGER + " TEXT NOT NULL,"
                + DOWNLOADURL + " TEXT NOT NULL,"
                + FORMAT + " TEXT NOT NULL,"
                + DOWNLOADEDSIZE + " integer,"
                + TOTALSIZE + " integer,"
                + STATUS + " short"
                + ")";
    }

    /**
     * Returns the new row id from insertOrThrow; on any failure, such as a null songname hitting
     * NOT NULL, the exception is printed and 0 is returned. db is left open.
     */
    public static long insert(SQLiteDatabase db, ContentValues cv) {
        long effectcCount = 0;
        try {
            effectcCount = db.insertOrThrow(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectcCount;
    }

    /**
     * Returns matching rows newest _id first. When nothing matches it returns null rather than an
     * empty list, and any exception also yields null, so callers must null-check. Cursor and db
     * are closed in every case.
     */
    public static List<DownloadData> select(SQLiteDatabase db, String where, String[] selectionArgs) {
        Cursor cursor = null;
        List<DownloadData> items = null;
        try {
            cursor = db.query(TABLE_NAME, null, where, selectionArgs, null, null, ID + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                items = new ArrayList<DownloadData>();
                do {
                    DownloadData data = new DownloadData();
                    data.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
                    data.setResid(cursor.getInt(cursor.getColumnIndexOrThrow(RESID)));
                    // Small integer columns are read as short and narrowed to byte, so a stored
                    // value outside -128..127 wraps, e.g. 200 becomes -56.
                    data.setRestype((byte) cursor.getShort(cursor.getColumnIndexOrThrow(RESTYPE)));
                    data.setFlag((byte) cursor.getShort(cursor.getColumnIndexOrThrow(RESFLAG)));
                    data.setSongname(cursor.getString(cursor.getColumnIndexOrThrow(SONGNAME)));
                    data.setSinger(cursor.getString(cursor.getColumnIndexOrThrow(SINGER)));
                    data.setDownloadurl(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOADURL)));
                    data.setFormat(cursor.getString(cursor.getColumnIndexOrThrow(FORMAT)));
                    data.setDownloadedsize(cursor.getInt(cursor.getColumnIndexOrThrow(DOWNLOADEDSIZE)));
                    data.setTotalsize(cursor.getInt(cursor.getColumnIndexOrThrow(TOTALSIZE)));
                    data.setStatus((byte) cursor.getShort(cursor.getColumnIndexOrThrow(STATUS)));
                    items.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            items = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return items;
    }


    /**
     * Counts matches by running the full query and taking getCount(); -1 means the query threw or
     * gave no cursor, while 0 means no row matched.
     */
    public static int downloadSize(SQLiteDatabase db, String where, String[] selectionArgs) {
        Cursor cursor = null;
        int size = -1;
        try {
            cursor = db.query(TABLE_NAME, null, where, selectionArgs, null, null, null);
            if (cursor == null)
                ;
            else {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return size;
    }

    /**
     * Failures are only printed, so the caller learns neither whether the update worked nor how
     * many rows changed.
     */
    public static void update(SQLiteDatabase db, ContentValues cv, String where, String[] selectionArgs) {
        try {
            db.update(TABLE_NAME, cv, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public static void delete(SQLiteDatabase db, String where, String[] selectionArgs) {
        try {
            db.delete(TABLE_NAME, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

}
