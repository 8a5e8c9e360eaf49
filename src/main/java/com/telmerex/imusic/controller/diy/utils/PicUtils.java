package com.telmerex.imusic.controller.diy.utils;

/**
 * 分享用图片
 */
public class PicUtils {

    /**
     * 开始在后台取分享内容的图片，放进 QLAsyncImage 的缓存；随后对同一地址的加载共用这一次下载
     */
    public static void getcontentPic(String picUrl) {
        QLAsyncImage.load(null, picUrl, null, null);
    }
}
