/*
 * Callback contract between a page and CropHelper: the page supplies the CropParams, launches any
 * follow-up intent, and receives the crop, compress, cancel or failure outcomes.
 */
package com.telmerex.imusic.controller.diy.cropphoto;

import android.content.Intent;
import android.net.Uri;

/**
 * 裁剪结果的回调，交给{@link CropHelper#handleResult(CropHandler, int, int, Intent)}
 */
public interface CropHandler {

    /** 裁剪完成，uri为裁剪后的图片 */
    void onPhotoCropped(Uri uri);

    /** CropParams.compress为true时，压缩完成后回调 */
    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    /** 需要再启动一个页面（如图库没有裁剪时启动系统裁剪），由页面startActivityForResult */
    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
