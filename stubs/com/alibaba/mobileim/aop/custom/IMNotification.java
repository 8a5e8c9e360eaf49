// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): notification customisation.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMNotification {
    public IMNotification(Pointcut pointcut) {
    }

    /** 通知栏上显示的应用名，null 为默认 */
    public String getAppName() {
        return null;
    }
}
