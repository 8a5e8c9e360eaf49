// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. No push service runs here, so the
// client never registers and has no client id.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    /** 未注册到推送服务，返回 null */
    public String getClientid(Context context) {
        return null;
    }
}
