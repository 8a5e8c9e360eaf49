/*
 * Holds one lazily created notifier, but notifyObservers has an empty body, so any resource, id
 * and type passed to it are dropped and nothing is notified.
 */
package com.telmerex.imusic.controller.diy.utils;

/**
 * 资源变化通知中心：资源（如评论）有变化时由此通知；本应用中没有界面观察这些变化
 */
public class ResNotificationCenter {

    private static ResNotificationCenter instance;

    /**
     * Synchronized so that two threads calling at the same moment still get the same instance.
     */
    public static synchronized ResNotificationCenter getInstance() {
        if (instance == null) {
            instance = new ResNotificationCenter();
        }
        return instance;
    }

    private ResNotificationCenter() {
    }

    /**
     * @param res  变化的资源
     * @param id   相关的id，没有时为0
     * @param type 变化类型
     */
    public void notifyObservers(Object res, long id, int type) {
    }
}
