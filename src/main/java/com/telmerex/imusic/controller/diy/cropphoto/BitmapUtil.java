/*
 * Opens a content URI through the context's resolver and decodes it into a full-size Bitmap, with
 * no sampling.
 */
package com.telmerex.imusic.controller.diy.cropphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * 裁剪图片的读取
 */
public class BitmapUtil {

    /** 读取uri所指的图片，失败返回null */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, so callers get null both for
            // that case and for an open failure.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Close errors are only logged and do not replace the bitmap already returned.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
