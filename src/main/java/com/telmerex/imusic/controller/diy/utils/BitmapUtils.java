/*
 * A null-safe wrapper that passes the bitmap and radius to FastBlurHelper.doBlur, with its third
 * argument set to false.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenberen.ishang.blurdialog.FastBlurHelper;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * 模糊图片（在副本上做，原图不变），radius 越大越模糊；bitmap 为 null 时返回 null
     */
    public static Bitmap fastblur(Context context, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        return FastBlurHelper.doBlur(bitmap, radius, false);
    }
}
