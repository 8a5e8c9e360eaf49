package com.telmerex.imusic.controller.diy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 列表里显示网络图片；与 QLAsyncImage 共用内存缓存和加载线程
 */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * @param onlyFromCache true时只用已缓存的图片（如列表快速滑动时），不去加载
     */
    public void DisplayImage(String url, final ImageView imageView, boolean onlyFromCache) {
        if (onlyFromCache && QLAsyncImage.getCachedBitmap(url) == null) {
            QLAsyncImage.markWanted(imageView, url);
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context : null;
        QLAsyncImage.load(activity, url, imageView, new QLAsyncImage.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
