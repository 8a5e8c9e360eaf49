/*
 * Encodes a bitmap in memory as PNG bytes for sharing.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信、易信分享用的工具
 */
public class WXUtils {

    /**
     * 位图转成PNG字节；bitmap 为 null 时返回 null
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
