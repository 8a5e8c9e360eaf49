// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): entry point.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class YWAPI {
    /** 每个用户一个 IM 入口，它的会话在本进程内存里 */
    private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();

    public static void init(Application application, String appKey) {
        YWChannel.application = application;
    }

    /** 同一用户总是同一个 IM 入口 */
    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        YWIMKit kit = kits.get(userId);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            kits.put(userId, kit);
        }
        return kit;
    }
}
