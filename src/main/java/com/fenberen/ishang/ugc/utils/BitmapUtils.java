/*
 * Loads image files at a reduced size and re-encodes them as JPEG until they fit a byte budget.
 * decodeSampled picks a power-of-two sample size from the file's bounds, and getImage,
 * getImageBytes and getImageThumbnail all start from it. getImage and getImageBytes then hand the
 * bitmap to compressImageBytes, which lowers quality in steps of 10. Sampled intermediates are
 * recycled once a result exists.
 */
package com.fenberen.ishang.ugc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ugc 图片的缩放与压缩：按目标尺寸采样解码，再按 JPEG 质量压到给定的 KB 数以内
 */
public class BitmapUtils {
    /** 不给尺寸时解码的目标大小 */
    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;
    /** 质量压到这里仍超出时就此为止 */
    private static final int MIN_QUALITY = 10;

    /**
     * 压成不超过 maxKB 的 JPEG 再解码回来；bitmap 为 null 时返回 null
     */
    public static Bitmap compressImage(Bitmap image, int maxKB) {
        byte[] bytes = compressImageBytes(image, maxKB);
        // The JPEG bytes decode into a new bitmap with no alpha. The input bitmap is neither
        // changed nor recycled here.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * JPEG 质量从100起每次降10，直到不超过 maxKB 或降到最低质量
     */
    public static byte[] compressImageBytes(Bitmap image, int maxKB) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        // Example with maxKB 100: a 250 KB encoding at quality 100 is retried at 90, 80 and so on
        // until it is at most 102400 bytes. The loop stops at quality 10 even if the encoding is
        // still larger, so the limit can be exceeded. A maxKB of 0 or less always runs down to 10.
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > maxKB * 1024 && quality > MIN_QUALITY) {
            quality -= 10;
            // Clears the previous attempt, so size() measures only the new encoding.
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 按默认尺寸采样解码后压到 maxKB 以内；文件读不出时返回 null
     */
    public static Bitmap getImage(String path, int maxKB) {
        return getImage(path, maxKB, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * 采样到不小于 width x height 的最小尺寸后压到 maxKB 以内
     */
    public static Bitmap getImage(String path, int maxKB, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap == null) {
            return null;
        }
        Bitmap result = compressImage(bitmap, maxKB);
        // compressImage returns a separately decoded bitmap or null, so the sampled source is no
        // longer needed. A null result also recycles it.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 上传用：默认尺寸采样后压到 maxKB 以内的 JPEG 字节；文件读不出时返回 null
     */
    public static byte[] getImageBytes(String path, int maxKB) {
        Bitmap bitmap = decodeSampled(path, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        if (bitmap == null) {
            return null;
        }
        byte[] bytes = compressImageBytes(bitmap, maxKB);
        // Only bytes leave this method, so the sampled bitmap is recycled unconditionally.
        bitmap.recycle();
        return bytes;
    }

    /**
     * 居中裁成 width x height 的缩略图
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap == null) {
            return null;
        }
        // Sampling first keeps the decode near the thumbnail size. OPTIONS_RECYCLE_INPUT lets
        // ThumbnailUtils recycle the sampled bitmap after cropping.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 照片 EXIF 里记录的旋转角度：0、90、180 或 270
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal. Flipped and transposed orientations also give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF cannot be read is treated as unrotated.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * inSampleSize 取2的幂，且解码后的宽高都不小于要求（图本身更小时不放大）
     */
    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode returns no bitmap. A missing or undecodable file leaves the
        // dimensions non-positive, which ends the method here.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: a 4000x3000 photo against 720x1280 passes at 2000x1500. At 1000x750 the height
        // falls below 1280, so the sample is 2 and the decode is 2000x1500.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
