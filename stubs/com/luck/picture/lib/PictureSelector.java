// Stand-in for PictureSelector (com.luck.picture.lib, the app's fork of the support-library era), not served in this form: opens the system picker and turns its answer into LocalMedia.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PictureSelector {
    /** 最近一次打开相册的请求，obtainMultipleResult 按它的设置整理结果 */
    static PictureSelectionModel lastRequest;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType 取 PictureMimeType.ofAll() 或 ofImage() */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /**
     * 选择结果：先是预选的（selectionMedia），再是这次新选的，去重且不超过 maxSelectNum。取消（data 为 null）时为空列表。
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        // PictureSelector reads the picked list from the result Intent's extras. This stub instead
        // rebuilds it from the last request held in a static field, so after the process restarts
        // that field is null and the result is empty.
        PictureSelectionModel request = lastRequest;
        if (data == null || request == null) {
            return result;
        }
        result.addAll(request.selected);
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= request.maxSelectNum) {
                break;
            }
            // Unlike PictureSelector's own gallery, which blocks picks past maxSelectNum and hides
            // GIFs when they are off, the system picker allows both, so the cap and the GIF filter
            // are applied only here.
            LocalMedia media = toLocalMedia(request.context, uri);
            if (media == null || contains(result, media.getPath())
                    || (!request.gif && "image/gif".equals(media.getPictureType()))) {
                continue;
            }
            result.add(media);
        }
        return result;
    }

    private static boolean contains(List<LocalMedia> list, String path) {
        for (LocalMedia media : list) {
            if (path.equals(media.getPath())) {
                return true;
            }
        }
        return false;
    }

    private static LocalMedia toLocalMedia(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String path = null;
        String type = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            type = resolver.getType(uri);
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                path = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (path == null || !new File(path).canRead()) {
                path = copyToCache(context, uri, type);
            }
        }
        if (path == null) {
            return null;
        }
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        if (type == null) {
            type = "image/jpeg";
        }
        // Duration is always 0 in this stub, where PictureSelector's gallery fills in the length
        // of a video.
        return new LocalMedia(path, 0, type.startsWith("video") ? 2 : 1, type);
    }

    /** 读不到文件路径的内容（如云端相册）复制到缓存目录 */
    private static String copyToCache(Context context, Uri uri, String type) {
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File out = new File(dir, "picked_" + System.nanoTime() + (extension == null ? "" : "." + extension));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
