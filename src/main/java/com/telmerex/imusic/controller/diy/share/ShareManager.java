/*
 * Passes the share channel name unchanged to the app's own ShareManager.sendMessage.
 */
package com.telmerex.imusic.controller.diy.share;

/**
 * DIY分享结果通知，转给应用的 ShareManager
 */
public class ShareManager {

    /**
     * 分享成功后通知（src 为分享渠道，如 "Weibo"）
     */
    public static void sendMessage(String src) {
        com.fenberen.ishang.share.ShareManager.sendMessage(src);
    }
}
