/*
 * Turns an image Uri into a local file path: a file Uri gives its path directly, and any other Uri
 * is looked up in the media store's DATA column. Null input, a lookup with no row, or a failed
 * query all give null.
 */
package com.fenberen.ishang.share.QQ;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * QQ分享用的工具
 */
public class Util {

    /**
     * 选图返回的Uri -> 本地文件路径：file:// 直接取路径，content:// 查媒体库的DATA列；查不到为null
     */
    public static String getPath(Context context, Uri uri) {
        // A null Uri gives null before the resolver is touched.
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, so moveToFirst reads the first matching row's
            // path.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // Any failure, such as a provider without a DATA column, is swallowed here and the
            // method falls through to return null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
