package com.fenberen.ishang.ugc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's media store for the tests: the songs put here answer MediaStore audio queries. */
public class PhoneMedia extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE};
    private static final List<Object[]> songs = new ArrayList<>();

    /** Installs the store with these songs; each is {title, artist, path, duration ms}. */
    static void songs(Object[]... list) {
        songs.clear();
        for (Object[] s : list) {
            songs.add(new Object[]{songs.size() + 1, s[0], s[1], "", s[2], s[3], new java.io.File((String) s[2]).length(), "audio/mpeg"});
        }
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Understands the one kind of selection the app makes: "title [not] like ?". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(COLUMNS);
        for (Object[] s : songs) {
            boolean keep = true;
            if (selection != null && args != null && args.length == 1) {
                boolean like = ((String) s[1]).matches(args[0].replace("%", ".*"));
                keep = selection.contains("not like") != like;
            }
            if (keep) {
                c.addRow(s);
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
