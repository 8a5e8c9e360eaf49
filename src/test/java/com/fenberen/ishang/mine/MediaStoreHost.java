package com.fenberen.ishang.mine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.telmerex.imusic.controller.diy.Songs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The phone's media store (the host's part under Robolectric): audio rows of the "internal" and "external" volumes at
 * content://media/VOLUME/audio/media[/ID] and pictures at content://media/VOLUME/images/media[/ID], with the columns the
 * app reads and writes, their MIME type and their files. The internal volume holds a few system sounds, as a phone ships
 * them; stock() puts a few songs and pictures on the phone's storage, as a user has them.
 */
public class MediaStoreHost extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the media store for this test's application; the phone's player can play its sounds (30 s, or a song's length). */
    public static MediaStoreHost install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
        return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** A few songs (two longer than 51 s) in Music/ and pictures in DCIM/Camera/ of the phone's storage. */
    public MediaStoreHost stock() throws java.io.IOException {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        addSong(Songs.tone(new File(music, "sea_walk.mp3"), 65), "海边散步", "本机", 65000);
        addSong(Songs.tone(new File(music, "morning.mp3"), 20), "清晨", "本机", 20000);
        addSong(Songs.tone(new File(music, "night.mp3"), 56), "夜曲", "小林", 56000);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        int[] colors = {Color.BLUE, Color.YELLOW, Color.GREEN};
        String[] names = {"sea.jpg", "sun.jpg", "grass.jpg"};
        for (int i = 0; i < names.length; i++) {
            Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            File f = new File(camera, names[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            addPicture(f);
        }
        return this;
    }

    /** A song on the phone's storage, as the media scanner would have recorded it; its id. */
    public long addSong(File file, String title, String artist, int durationMs) {
        ContentValues v = new ContentValues();
        v.put("volume", "external");
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.DURATION, durationMs);
        v.put(MediaStore.Audio.Media.SIZE, file.length());
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        if (durationMs > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        }
        return db.insert("audio", null, v);
    }

    /** A picture on the phone's storage, newer than those before it; its path. */
    public String addPicture(File file) {
        ContentValues v = new ContentValues();
        v.put("volume", "external");
        v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.SIZE, file.length());
        v.put(MediaStore.Images.Media.DATE_ADDED, 1500000000 + android.database.DatabaseUtils.queryNumEntries(db, "images"));
        db.insert("images", null, v);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key autoincrement, volume text not null, _data text,"
                + " title text, _display_name text, artist text, album text default '', duration integer, _size integer,"
                + " mime_type text, is_ringtone integer default 0, is_notification integer default 0,"
                + " is_alarm integer default 0, is_music integer default 0, date_added integer)");
        db.execSQL("create table images (_id integer primary key autoincrement, volume text not null, _data text,"
                + " _display_name text, mime_type text, _size integer, date_added integer)");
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

    /** The table of the uri: content://media/VOLUME/images/... or audio. */
    private static String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return seg.size() > 1 && seg.get(1).equals("images") ? "images" : "audio";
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
        return db.query(table(uri), projection, w, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues cv = new ContentValues(values);
        cv.put("volume", uri.getPathSegments().get(0));
        long id = db.insertOrThrow(table(uri), null, cv);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        String w = where(uri, selection, args);
        int n = db.update(table(uri), values, w, args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        return db.delete(table(uri), where(uri, selection, args), args.toArray(new String[0]));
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
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }

    /**
     * The media scanner's "scan_file" (MediaStore.scanFile): files the picture at the path, unless it is filed, and hands
     * back its uri, as a phone does for a camera request's file:// output.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        if (DatabaseUtils.queryNumEntries(db, "images", "_data=?", new String[] {arg}) == 0) {
            addPicture(new File(arg));
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                DatabaseUtils.longForQuery(db, "select _id from images where _data=?", new String[] {arg})));
        return out;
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
