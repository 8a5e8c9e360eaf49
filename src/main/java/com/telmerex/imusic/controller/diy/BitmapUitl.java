/*
 * Two static helpers for lyric images: one renders a view's current look into a new bitmap, the
 * other returns the folder path where such images are saved.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * 歌词图片的截取与保存位置
 */
public class BitmapUitl {

    /** 把view当前的样子画成一张同尺寸的图 */
    public static Bitmap getMagicDrawingCache(View view) {
        // Math.max(1, …) keeps a view that is not laid out yet (width or height 0) from making
        // createBitmap throw; such a view gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 图片保存目录：SD卡的Pictures目录，没有SD卡时用应用内部目录 */
    public static String getSDPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        }
        // Neither branch creates the directory, so the caller must make it before writing a file
        // there.
        return new File(context.getFilesDir(), "pictures").getAbsolutePath();
    }
}
