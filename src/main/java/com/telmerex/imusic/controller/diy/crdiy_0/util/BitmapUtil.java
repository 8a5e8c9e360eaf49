/*
 * Static helpers that convert dp to pixels and resize a bitmap to exact dimensions.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片尺寸工具
 */
public class BitmapUtil {

    /** dp转px（四舍五入） */
    public static int dip2px(Context context, float dip) {
        // 3dp at density 1.5 is 4.5; adding 0.5 and truncating gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 把图缩放到newWidth x newHeight（不保持比例）；bitmap为null时返回null */
    public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            // A zero width or height would make the scale factors divide by zero, so such a bitmap
            // comes back unchanged.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
