/*
 * Defines the playlist table, holding only an auto-increment id and a name, with static helpers to
 * add, list, rename and delete playlists. Every helper except insert closes the db it receives.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmerex.imusic.controller.diy.crdiy_0.util.PlayList;

import java.util.ArrayList;
import java.util.List;

public class PlayListTable {
    public static final String TABLE_NAME = "playlist";
    //_id            INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT
    public static final String ID = "_id";
    public static final String NAME = "name";

    public static final String CREATE_PLAYLIST_SQL = "create table "
            + "if not exists "
            + "playlist("

            + "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + NAME + " TEXT NOT NULL"
            + ")";

    /**
     * Returns the new row id, or -1 when the insert throws; a null name is stored as an empty
     * string so it never hits the NOT NULL constraint.
     */
    public static long insert(SQLiteDatabase db, String name) {
        long effectcCount = -1;
        try {
            ContentValues cv = new ContentValues();
            if (name == null) {
                name = "";
            }

            cv.put(NAME, name);
            effectcCount = db.insertOrThrow(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectcCount;
    }

    /**
     * Lists matching playlists in ascending _id order. No match gives an empty list and an
     * exception gives null; the return inside try still runs finally, so cursor and db are closed
     * either way.
     */
    public static List<PlayList> select(SQLiteDatabase db, String where, String[] selectionArgs) {
        Cursor cursor = null;

        try {
            List<PlayList> items = new ArrayList<PlayList>();
            cursor = db.query(TABLE_NAME, new String[]{ID, NAME}, where, selectionArgs, null, null, ID);
            if (cursor != null && cursor.moveToFirst()) {
                PlayList item = null;
                do {
                    item = new PlayList();
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));

                    items.add(item);
                } while (cursor.moveToNext());
            }

            return items;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return null;
    }

    /**
     * A null newName fails the NOT NULL constraint on name; the exception is only printed and db
     * is still closed.
     */
    public static void update(SQLiteDatabase db, String newName, String where, String[] whereArg) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(NAME, newName);
            db.update(TABLE_NAME, cv, where, whereArg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns the number of deleted rows, or 0 when the delete throws.
     */
    public static int delete(SQLiteDatabase db, String where, String[] selectionArgs) {
        int i = 0;
        try {
            i = db.delete(TABLE_NAME, where, selectionArgs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return i;
    }
}
