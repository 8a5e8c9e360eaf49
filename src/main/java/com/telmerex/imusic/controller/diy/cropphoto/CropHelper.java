/*
 * A single static flag spans two activity round trips, so only one crop flow can run at a time.
 * Callers build the gallery intent, which resets the flag, start it with REQUEST_CROP, and pass
 * every onActivityResult to handleResult. That method may send the system crop intent back through
 * the handler, and its result then arrives on the same request code. Cropped results go to
 * onPhotoCropped, and when compress is set a downscaled JPEG in the same cache folder follows.
 */
package com.telmerex.imusic.controller.diy.cropphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 用系统图库选图并裁剪：图库带裁剪参数打开，裁剪结果写到CropParams.uri（缓存目录下的临时文件）。
 * 图库不支持裁剪、只返回所选图片时，再用系统裁剪页（com.android.camera.action.CROP）裁一次；
 * 没有裁剪页时直接用原图。
 */
public class CropHelper {
    /** 裁剪的请求码，页面的onActivityResult按它把结果交给handleResult */
    public static final int REQUEST_CROP = 127;
    private static final String CROP_CACHE_FOLDER = ".crop_cache";
    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    /** 已经启动过系统裁剪页，这次返回的就是裁剪结果 */
    private static boolean sCropLaunched;

    private static File cacheDir() {
        return new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
    }

    /** 新的临时文件uri */
    public static Uri generateUri() {
        File dir = cacheDir();
        // Creates the folder on first use so the crop app or compress can write into it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    public static void clearCacheDir() {
        // Only files directly inside the folder are deleted. A missing folder makes listFiles
        // return null, and it is skipped.
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static Intent buildGalleryIntent(CropParams params) {
        // Starts a new flow, so handleResult may launch the fallback crop once again.
        sCropLaunched = false;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
        // When params.enable is false the gallery only picks an image, and handleResult will not
        // launch a crop page; it passes on the picked URI instead.
        return params.enable ? putCropExtras(intent, params) : intent;
    }

    private static Intent buildCropFromUriIntent(CropParams params, Uri source) {
        Intent intent = new Intent(ACTION_CROP).setDataAndType(source, params.type);
        // The crop app needs read access to a content URI that the gallery granted to this app,
        // not to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return putCropExtras(intent, params);
    }

    private static Intent putCropExtras(Intent intent, CropParams params) {
        // The gallery and crop intents get the same extras. EXTRA_OUTPUT points the crop app at
        // params.uri, which handleResult checks first.
        return intent.putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scale-up-if-needed", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so a page can forward every result here.
        if (handler == null || requestCode != REQUEST_CROP) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        // Any result code other than OK or CANCELED is dropped with no callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropParams is null");
            return;
        }
        Uri picked = data == null ? null : data.getData();
        // A non-empty file at params.uri means an app already wrote the crop, and that takes
        // priority over the returned data.
        if (isWritten(params.uri)) {
            onCropped(handler, params, params.uri);
        } else if (picked == null) {
            handler.onFailed("no image returned");
        } else if (params.enable && !sCropLaunched
                && buildCropFromUriIntent(params, picked).resolveActivity(params.context.getPackageManager()) != null) {
            // 图库只返回了所选图片，没有裁剪
            sCropLaunched = true;
            // The flag set just above makes the next result on REQUEST_CROP skip this branch. A
            // crop page that also writes no file therefore leads to the uncropped image, not to
            // another launch.
            handler.handleIntent(buildCropFromUriIntent(params, picked), REQUEST_CROP);
        } else {
            // Reached when cropping is off, the crop page was already tried, or no app handles
            // ACTION_CROP. In each case the picked image is used as it is.
            onCropped(handler, params, picked);
        }
    }

    private static boolean isWritten(Uri uri) {
        // Only file: URIs can be checked on disk; a content URI counts as not written.
        if (uri == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        File f = new File(uri.getPath());
        // An existing but empty file also counts as not written.
        return f.exists() && f.length() > 0;
    }

    private static void onCropped(CropHandler handler, CropParams params, Uri uri) {
        // Clears the flag so the next flow starts fresh even if buildGalleryIntent is not called
        // again.
        sCropLaunched = false;
        handler.onPhotoCropped(uri);
        // onPhotoCropped always fires first, and with compress set exactly one of onCompressed or
        // onFailed follows.
        if (params.compress) {
            Uri compressed = compress(params, uri);
            if (compressed != null) {
                handler.onCompressed(compressed);
            } else {
                handler.onFailed("compress failed");
            }
        }
    }

    /** 按compressWidth × compressHeight缩小（2的幂次采样）并以compressQuality存为JPEG */
    private static Uri compress(CropParams params, Uri source) {
        Bitmap bitmap = null;
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into outWidth and outHeight, with no
            // pixels.
            options.inJustDecodeBounds = true;
            decode(params, source, options);
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving still covers both targets. E.g.
            // 2000x1500 with target 400x300: 1000x750 fits, giving 2; 500x375 fits, giving 4; 250
            // < 400 stops there, so the result is 500x375.
            while (options.outWidth / (options.inSampleSize * 2) >= params.compressWidth
                    && options.outHeight / (options.inSampleSize * 2) >= params.compressHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // decode opens a fresh stream on each call because the bounds pass already read the
            // first one.
            bitmap = decode(params, source, options);
            if (bitmap == null) {
                return null;
            }
            // Output goes to a new cache file, so the cropped file itself is left as it is.
            Uri target = generateUri();
            out = new FileOutputStream(target.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled once written; only the file URI leaves this method.
            if (bitmap != null) {
                bitmap.recycle();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Bitmap decode(CropParams params, Uri source, BitmapFactory.Options options) throws Exception {
        InputStream in = params.context.getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
