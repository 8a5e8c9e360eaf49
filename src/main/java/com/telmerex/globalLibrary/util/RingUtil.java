/*
 * Finds and sets the device's default phone ringtone through MediaStore audio rows. isDefault maps
 * a file path to its content URI and compares it with the current default ringtone. The
 * two-argument setDefaultRing rewrites a "/sdcard" prefix to the external storage root, marks the
 * matching row as a ringtone and makes it the default. The three-argument overload calls it first
 * and, when no row matches, inserts a new audio row built from the file and a PlayModel, then sets
 * that row as the default.
 */
package com.telmerex.globalLibrary.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.model.PlayModel;

import java.io.File;

/**
 * <p/>
 * Description: 关于Ring设置的工具类
 */
public final class RingUtil {

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private RingUtil() {
    }

    /**
     * 判断是否系统铃声
     *
     * @param context Context
     * @param path    铃声文件的路径
     * @return boolean 如果已经设置返回true
     */
    public static boolean isDefault(Context context, String path) {
        boolean isSet = false;
        if (!TextUtils.isEmpty(path)) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] colunm = {MediaStore.Audio.Media._ID};
            // Rows are matched by exact file path in the DATA column.
            String where = MediaStore.Audio.Media.DATA + "=?";
            Cursor cursor = context.getContentResolver().query(uri, colunm, where, new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getInt(0);
                // The row ID is appended to the external audio URI, e.g. ID 42 gives that URI
                // followed by "/42".
                Uri newUri = ContentUris.withAppendedId(uri, index);

                cursor.close();
                // Only an equal URI for TYPE_RINGTONE counts; an empty path or a path with no
                // media row returns false.
                if (newUri != null && newUri.equals(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE))) {
                    isSet = true;
                } else {
                    isSet = false;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return isSet;
    }

    /**
     * 设置系统默认铃声
     *
     * @param context Context
     * @param path    铃声文件路径
     * @return boolean true:设置成功,false:设置失败
     */
    public static boolean setDefaultRing(Context context, String path) {
        boolean setResult = false;
        String global = Environment.getExternalStorageDirectory().getAbsolutePath();
        // 替换到 "/sdcard" 为止，保留其后的 "/"
        int size = "/sdcard".length();
        // E.g. "/mnt/sdcard/a.mp3": index is 4, target is the first 4 + 7 = 11 characters
        // "/mnt/sdcard", which are replaced by the external storage root, keeping "/a.mp3".
        int index = path.indexOf("/sdcard/");
        if (index != -1) {
            String target = path.substring(0, index + size);
            path = path.replace(target, global);
        }
        Log.d("setRing", path);
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] colunm = {MediaStore.Audio.Media._ID};
        String where = MediaStore.Audio.Media.DATA + "=?";
        // The lookup uses the rewritten path, so it matches only rows stored under the external
        // storage root form.
        Cursor cursor = context.getContentResolver().query(uri, colunm, where, new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // The update matches by path, so every row with that DATA value is flagged as a
            // ringtone.
            context.getContentResolver().update(uri, cv, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            int id = cursor.getInt(0);
            Uri newUri = ContentUris.withAppendedId(uri, id);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            //ZTE N986 上需要额外设置类型为256的默认铃声
            if ("ZTE N986".equalsIgnoreCase(Build.MODEL)) {
                RingtoneManager.setActualDefaultRingtoneUri(context, 256, newUri);
            }
            // The cursor is closed only after its ID has been read; a failed lookup closes it in
            // the else branch and returns false.
            cursor.close();
            setResult = true;
        } else if (cursor != null) {
            cursor.close();
        }
        return setResult;

    }

    /**
     * 设置默认铃声并将其添加到系统中
     *
     * @param context   Context
     * @param path      铃声文件路径
     * @param playModel PlayModel
     * @return boolean true:设置成功;false:设置失败
     */
    public static boolean setDefaultRing(Context context, String path, com.telmerex.model.PlayModel playModel) {
        boolean result = false;
        // A new row is inserted only when the plain lookup finds no row or the query returns a
        // null cursor.
        if (setDefaultRing(context, path)) {
            result = true;
        } else {
            try {
                File file = new File(path);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, playModel.musicName);
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                // Stays "0" if the MediaPlayer cannot open or prepare the file.
                String duration = "0";
                //通过MediaPlayer获取时长
                MediaPlayer mediaPlayer = null;
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    duration = mediaPlayer.getDuration() + "";
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mediaPlayer != null) {
                        // The player is released even when preparing it fails.
                        mediaPlayer.release();
                    }
                }
                values.put(MediaStore.Audio.Media.DURATION, duration);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                // The insert target is chosen from the file path, so the row goes to the volume
                // holding the file.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                Uri newUri = context.getContentResolver().insert(uri, values);
                if (newUri == null) {
                    // A failed insert returns false without touching the default ringtone.
                    return false;
                }
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                //ZTE N986 上需要额外设置类型为256的默认铃声
                if ("ZTE N986".equalsIgnoreCase(Build.MODEL)) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, 256, newUri);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
