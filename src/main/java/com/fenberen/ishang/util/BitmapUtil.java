/*
 * Encodes a bitmap as JPEG at quality 90 into a file, creating the folder first when needed, and
 * reports the absolute path or null. A file that already exists under that name is overwritten.
 * The finally block closes the stream on every path, including when compress fails and when an
 * exception is thrown.
 */
package com.fenberen.ishang.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 以JPEG存到 dir + fileName（目录不存在时先建立），返回文件路径；失败返回null
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null || dir == null || fileName == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails; the file opened by the stream is then
            // left on disk, but the caller gets null.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
