package com.fenberen.ishang.mine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The phone's media store, as far as ringtones need it (the host's part under Robolectric): audio rows
 * of the "internal" and "external" volumes at content://media/VOLUME/audio/media[/ID], with the columns
 * the app reads and writes, their MIME type and their files. The internal volume holds a few system
 * sounds, as a phone ships them.
 */
public class MediaStoreHost extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the media store for this test's application; the phone's player can play its sounds. */
    public static MediaStoreHost install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
        return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key autoincrement, volume text not null, _data text,"
                + " title text, _display_name text, artist text, mime_type text, is_ringtone integer default 0,"
                + " is_notification integer default 0, is_alarm integer default 0, is_music integer default 0)");
        system("Ring_Classic", "ringtones", "is_ringtone");
        system("Ring_Digital", "ringtones", "is_ringtone");
        system("Tinkerbell", "notifications", "is_notification");
        system("Pixie_Dust", "notifications", "is_notification");
        system("Alarm_Beep", "alarms", "is_alarm");
        return true;
    }

    private void system(String title, String folder, String flag) {
        ContentValues cv = new ContentValues();
        cv.put("volume", "internal");
        cv.put("_data", "/system/media/audio/" + folder + "/" + title + ".ogg");
        cv.put("title", title);
        cv.put("mime_type", "application/ogg");
        cv.put(flag, 1);
        db.insert("audio", null, cv);
    }

    /** "volume = ? [and _id = ?]" for the uri, with the caller's selection. */
    private String where(Uri uri, String selection, List<String> args) {
        List<String> seg = uri.getPathSegments();
        args.add(0, seg.get(0));
        String w = "volume=?";
        if (seg.size() > 3) {
            args.add(1, seg.get(3));
            w += " and _id=?";
        }
        return selection == null ? w : w + " and (" + selection + ")";
    }

    private static List<String> list(String[] a) {
        List<String> l = new java.util.ArrayList<String>();
        if (a != null) {
            java.util.Collections.addAll(l, a);
        }
        return l;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = list(selectionArgs);
        String w = where(uri, selection, args);
        return db.query("audio", projection, w, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues cv = new ContentValues(values);
        cv.put("volume", uri.getPathSegments().get(0));
        long id = db.insertOrThrow("audio", null, cv);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        String w = where(uri, selection, args);
        return db.update("audio", values, w, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        return db.delete("audio", where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        Cursor c = query(uri, new String[] {"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] {"_data"}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    /** The row of a content uri as column -> value, or null. */
    public ContentValues row(Uri uri) {
        Cursor c = query(uri, null, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues v = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(c, v);
            return v;
        } finally {
            c.close();
        }
    }
}
