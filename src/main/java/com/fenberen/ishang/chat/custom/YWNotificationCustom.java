/*
 * IM notification hook whose only override returns a fixed app name string; the pointcut goes to
 * the superclass.
 */
package com.fenberen.ishang.chat.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;

/**
 * 通知栏可以定制
 */
public class YWNotificationCustom extends IMNotification {

    public YWNotificationCustom(Pointcut pointcut){
        super(pointcut);
    }

    @Override
    public String getAppName() {
        return "快玩铃声";
    }
}
