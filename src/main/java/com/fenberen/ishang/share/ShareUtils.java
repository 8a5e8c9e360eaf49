/*
 * Fetches a web image through the Fresco pipeline and hands back a thumbnail whose longest side is
 * at most 150 pixels. Building the request can fail at once; otherwise the pipeline decodes the
 * image at reduced size and a subscriber on the UI thread scales it. A private copy goes to the
 * listener, so the caller owns a bitmap the pipeline will not reclaim. Each call ends in one
 * onFetchFinally call, and the bitmap is null whenever errorMsg is set.
 */
package com.fenberen.ishang.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 分享用的工具：取网络图片作分享缩略图
 */
public class ShareUtils {

    /** 缩略图最长边（像素），微信要求缩略图不超过32K */
    private static final int THUMB_SIZE = 150;

    /**
     * Callback for getNetBitmap, implemented by the caller.
     */
    public interface FetchNetBitmapListener {
        /**
         * 取图结束（主线程）；失败时bitmap为null，errorMsg为原因
         */
        void onFetchFinally(Bitmap bitmap, String errorMsg);
    }

    /**
     * 经Fresco图片管道（带缓存）下载图片，缩成缩略图后回调；成功或失败都只回调一次。
     */
    public static void getNetBitmap(FragmentActivity context, String url, final FetchNetBitmapListener listener) {
        // A url that cannot be parsed or built into a request is reported synchronously, on the
        // caller's thread, before any fetch starts.
        ImageRequest request;
        try {
            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(THUMB_SIZE, THUMB_SIZE)).build();
        } catch (Exception e) {
            listener.onFetchFinally(null, "图片地址错误");
            return;
        }
        // The activity is passed as the caller context of the fetch.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(request, context);
        // The subscriber runs on the UI thread, so the listener may touch views directly.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    listener.onFetchFinally(null, "图片获取失败");
                    return;
                }
                // The pipeline recycles its bitmap once this call returns, so a scaled copy is
                // handed on.
                float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                // Math.max(1, ...) keeps very thin images valid. A 3000x1 image scales to 150 by
                // round(0.05) = 0, and the 0 is raised to 1.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // When the size is unchanged, createScaledBitmap can return the source bitmap
                // itself, so an explicit copy is made to keep the handed-on bitmap independent.
                if (thumb == bitmap) {
                    thumb = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
                listener.onFetchFinally(thumb, null);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // The failure cause's message is passed on; when there is no cause, a generic
                // message is used.
                Throwable cause = dataSource.getFailureCause();
                listener.onFetchFinally(null, cause != null ? cause.getMessage() : "图片获取失败");
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
