/*
 * Defines the songlist table, whose rows carry either an online resource key (resid, restype,
 * flag) or a local fileurl, plus playlistid and listkind, with static helpers over it. select
 * turns each row into an ITEM or a Song depending on whether fileurl is empty, dropping local rows
 * whose file FileManager.isExists reports missing, and selectSize counts by that same rule.
 * selectForId returns only resids. The query and delete helpers close the db they receive; insert
 * leaves it open.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmerex.imusic.controller.diy.crdiy_0.util.FileManager;
import com.telmerex.imusic.controller.diy.crdiy_0.util.Song;
import com.telmerex.imusic.controller.diy.tools.ITEM;

import java.util.ArrayList;
import java.util.List;

public class SongListTable {
    public static final String TABLE_NAME = "songlist";
    //_id            INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT
    public static final String ID = "_id";
    public static final String ITEM_RESID = "resid";
    public static final String ITEM_RESTYPE = "restype";
    public static final String ITEM_FLAG = "flag";
    public static final String SONG_NAME = "name";
    public static final String SINGER = "singer";
    public static final String DURATION = "duration";
    public static final String SONG_FILEURL = "fileurl";
    public static final String PLAYLISTID = "playlistid";
    public static final String LISTKIND = "listkind";

    /**
     * resid, restype, flag, playlistid and listkind default to 0 and fileurl may be null, so an
     * online entry can be stored without a path; name, singer and duration are required.
     */
    public static final String CREATE_SONGLIST_SQL = "create table "
            + "if not exists "
            + "songlist("

            + "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + ITEM_RESID + " integer default 0,"
            + ITEM_RESTYPE + " short default 0,"
            + ITEM_FLAG + " short default 0,"
            + SONG_NAME + " TEXT NOT NULL,"
            + SINGER + " TEXT NOT NULL,"
            + DURATION + " TEXT NOT NULL,"
            + SONG_FILEURL + " TEXT ,"
            + PLAYLISTID + " integer default 0,"
            + LISTKIND + " integer default 0"
            + ")";


    /**
     * Returns the new row id, or 0 when insertOrThrow throws.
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
     * Collects the resid of every matching row in table order; both fileurl branches read it the
     * same way, so local entries contribute their stored resid too. On an exception the ids read
     * so far are returned after the cursor and db are closed.
     */
    public static List<Integer> selectForId(SQLiteDatabase db, String where, String[] selectionArgs) {
        Cursor cursor = null;
        List<Integer> items = new ArrayList<Integer>();
        try {
            cursor = db.query(TABLE_NAME, null, where, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Song song = null;
                do {
                    song = new Song();

                    String fileURL = cursor.getString(cursor.getColumnIndexOrThrow(SONG_FILEURL));
                    if (fileURL == null || fileURL.equals("")) {
                        int resId = cursor.getInt(cursor.getColumnIndexOrThrow(ITEM_RESID));
                        items.add(resId);
                    } else {
                        int resId = cursor.getInt(cursor.getColumnIndexOrThrow(ITEM_RESID));
                        items.add(resId);

                    }
                } while (cursor.moveToNext());
            }

            return items;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return items;
    }

    /**
     * Returns a raw list mixing ITEM and Song objects in ascending _id order, so callers must
     * check each element's type. An exception stops the loop and returns the elements built so
     * far.
     */
    public static List select(SQLiteDatabase db, String where, String[] selectionArgs) {
        Cursor cursor = null;
        List items = new ArrayList();
        try {
            cursor = db.query(TABLE_NAME, null, where, selectionArgs, null, null, ID);
            if (cursor != null && cursor.moveToFirst()) {
                ITEM resItem = null;
                Song song = null;

                do {
                    resItem = new ITEM();
                    song = new Song();


                    String fileURL = cursor.getString(cursor.getColumnIndexOrThrow(SONG_FILEURL));
                    if (fileURL == null || fileURL.equals("")) {
                        // 这种情况 直接放入资源
                        resItem.recordID = cursor.getInt(cursor.getColumnIndexOrThrow(ITEM_RESID));
                        resItem.recordType = (byte) cursor.getShort(cursor.getColumnIndexOrThrow(ITEM_RESTYPE));
                        resItem.flag = (byte) cursor.getShort(cursor.getColumnIndexOrThrow(ITEM_FLAG));
                        items.add(resItem);
                    } else {
                        // 这种 先判断 文件是否存在
                        if (FileManager.isExists(fileURL)) {
                            song.setResId(cursor.getInt(cursor.getColumnIndexOrThrow(ITEM_RESID)));
                            song.setResType((byte) cursor.getShort(cursor.getColumnIndexOrThrow(ITEM_RESTYPE)));
                            song.setResFlag((byte) cursor.getShort(cursor.getColumnIndexOrThrow(ITEM_FLAG)));
                            song.setFileUrl(fileURL);
                            // The file name is the text after the last slash, e.g.
                            // /sdcard/music/a.mp3 gives a.mp3; with no slash lastIndexOf gives -1
                            // and the whole path is kept.
                            String fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
                            song.setFileName(fileName);

                            song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow(SINGER)));
                            song.setSongName(cursor.getString(cursor.getColumnIndexOrThrow(SONG_NAME)));
                            String duration = cursor.getString(cursor.getColumnIndexOrThrow(DURATION));
                            // duration is stored as TEXT and parsed here, so it must hold a plain
                            // integer string; anything else throws and ends the whole listing.
                            song.setDuration(Integer.parseInt(duration));
                            song.setListkind(cursor.getInt(cursor.getColumnIndexOrThrow(LISTKIND)));
                            song.setPlaylistid(cursor.getInt(cursor.getColumnIndexOrThrow(PLAYLISTID)));


                            items.add(song);
                            song = null;
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            if (db != null) {
                db.close();
                db = null;
            }
        }

        return items;
    }

    /**
     * 统计列表中的条目数，文件已不存在的本地歌曲不计入；
     *
     * @param db        数据库，用完后关闭
     * @param where     查询条件
     * @param whereArgs 查询条件参数
     * @return 条目数，出错时返回 -1
     */
    public static int selectSize(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor cursor = null;
        int value = 0;

        try {
            cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, ID);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String fileURL = cursor.getString(cursor.getColumnIndexOrThrow(SONG_FILEURL));
                    // Same rule as select: rows without a path always count, rows with one count
                    // only if the file exists, e.g. three rows with one missing local file give 2.
                    if (fileURL == null || fileURL.equals("")) {
                        value++;
                    } else {
                        // 这种 先判断 文件是否存在
                        if (FileManager.isExists(fileURL)) {
                            value++;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // finally still runs before -1 is returned, so cursor and db are closed on failure
            // too.
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            if (db != null) {
                db.close();
                db = null;
            }
        }
        return value;
    }

    public static int delete(SQLiteDatabase db, String where, String[] selectionArgs) {
        int i = 0;
        // A null or closed db returns 0 without touching it; an open one is closed after the
        // delete whether it succeeds or not.
        if (db != null && db.isOpen()) {
            try {
                i = db.delete(TABLE_NAME, where, selectionArgs);
                System.out.println("00XX" + i);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                db.close();
                db = null;
            }
        }
        return i;
    }
}
