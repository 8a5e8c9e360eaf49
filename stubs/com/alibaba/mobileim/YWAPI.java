// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; the chat service is not available here: entry point.
package com.alibaba.mobileim;

import android.app.Application;

public final class YWAPI {
    public static void init(Application application, String appKey) {
        YWChannel.application = application;
    }

    /** 每次返回一个新的 IM 入口；登录总是报告聊天服务不可用 */
    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit(userId, appKey);
    }
}
