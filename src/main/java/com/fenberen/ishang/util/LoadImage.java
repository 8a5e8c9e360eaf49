/*
 * Loads a URL into an ImageView through Fresco. A SimpleDraweeView without a callback gets the URI
 * directly, and Fresco manages its drawable. Any other view, and a drawee with a callback, goes
 * through an image pipeline fetch with a subscriber on the UI thread, which copies the decoded
 * bitmap, sets it on the view and calls back. Failures are only printed, and the view keeps
 * whatever it showed before.
 */
package com.fenberen.ishang.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * 把网络图片载入ImageView：SimpleDraweeView直接交给Fresco；普通ImageView经Fresco的图片管道（带缓存）取得位图后在主线程设置。
 * 用法：new LoadImage(view, url, callback).execute()，callback可为null。
 */
public class LoadImage {

    /**
     * 图片设置到view之后回调（主线程）
     */
    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String url);
    }

    private final ImageView view;
    private final String url;
    private final ImageCallback callback;

    public LoadImage(ImageView view, String url, ImageCallback callback) {
        this.view = view;
        this.url = url;
        this.callback = callback;
    }

    public void execute() {
        // A null view or an empty URL does nothing, and the callback is never called.
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The callback needs a Bitmap, which the drawee path does not supply, so a drawee with a
        // callback also goes through the pipeline.
        if (view instanceof SimpleDraweeView && callback == null) {
            ((SimpleDraweeView) view).setImageURI(Uri.parse(url));
            return;
        }
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(url), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // 管道中的位图在回调结束后会被回收，须复制一份
                Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888,
                        false);
                view.setImageBitmap(copy);
                if (callback != null) {
                    callback.imageLoaded(copy, url);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource.getFailureCause() != null) {
                    dataSource.getFailureCause().printStackTrace();
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
