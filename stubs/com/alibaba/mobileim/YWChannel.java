// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): the application the SDK was started with.
package com.alibaba.mobileim;

import android.app.Application;
import android.content.res.Resources;

public final class YWChannel {
    static Application application;

    /** YWAPI.init 之前取当前进程的 Application */
    public static Resources getResources() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return Resources.getSystem();
            }
        }
        return application != null ? application.getResources() : Resources.getSystem();
    }
}
