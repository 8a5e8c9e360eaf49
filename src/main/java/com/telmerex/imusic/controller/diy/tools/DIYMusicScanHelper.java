/*
 * Two independent helpers. One derives storage root paths from the app-specific external
 * directories. The other queries the MediaStore audio table and maps each row whose file still
 * exists to a DiyLocalMusic, returning null rather than an empty list when the query fails.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenberen.ishang.util.PinYinUtil;
import com.telmerex.net.imusic.element.DiyLocalMusic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐：存储卡根目录、系统媒体库里的歌曲
 */
public class DIYMusicScanHelper {

    /**
     * 所有已挂载存储（内置和外置SD卡）的根目录，内置的在前；都取不到时为主存储根目录
     */
    public static List<String> getStoragePathList2(Context context) {
        List<String> paths = new ArrayList<String>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                // An entry is null when that storage volume is not currently available.
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                // App directories look like <root>/Android/data/<package>/files, so the text
                // before '/Android/data/' is the volume root. Duplicates and paths without that
                // marker are skipped.
                int index = path.indexOf("/Android/data/");
                if (index > 0 && !paths.contains(path.substring(0, index))) {
                    paths.add(path.substring(0, index));
                }
            }
        }
        if (paths.isEmpty()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    /**
     * 从系统媒体库取歌曲；selection 为null时只取音乐（is_music）。文件已不在的跳过；查询失败时返回null
     */
    public static List<DiyLocalMusic> getSystemMediaInfo(Context context, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE };
        Cursor cursor = null;
        try {
            // Besides the default music-only filter, the rows are sorted by title unless a sort
            // order is given.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    selection != null ? selection : MediaStore.Audio.Media.IS_MUSIC + " != 0", selectionArgs,
                    sortOrder != null ? sortOrder : MediaStore.Audio.Media.TITLE);
            if (cursor == null) {
                return null;
            }
            List<DiyLocalMusic> list = new ArrayList<DiyLocalMusic>();
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 5 is DATA (the file path) and 6 is
                // SIZE.
                String path = cursor.getString(5);
                // Rows whose path is missing or is no longer a regular file are dropped, so the
                // list can be shorter than the cursor.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                DiyLocalMusic music = new DiyLocalMusic();
                music.id = cursor.getInt(0);
                music.musicName = cursor.getString(1);
                music.artist = cursor.getString(2);
                music.album = cursor.getString(3);
                music.duration = cursor.getInt(4);
                music.path = path;
                music.size = cursor.getLong(6);
                // Stores the pinyin spelling of the title alongside it.
                music.pinyin = PinYinUtil.getInstance().getSpelling(music.musicName);
                list.add(music);
            }
            return list;
        } catch (Exception e) {
            // Any exception gives null, so callers can tell a failed query from an empty library.
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
