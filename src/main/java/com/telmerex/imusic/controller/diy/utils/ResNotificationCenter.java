package com.telmerex.imusic.controller.diy.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源变化通知中心：资源（如评论）有变化时通知所有观察者
 */
public class ResNotificationCenter {

    /**
     * 资源变化观察者
     */
    public interface ResObserver {
        /**
         * @param res  变化的资源
         * @param id   相关的id，没有时为0
         * @param type 变化类型
         */
        void onResChanged(Object res, long id, int type);
    }

    private static ResNotificationCenter instance;
    private final List<ResObserver> observers = new ArrayList<ResObserver>();

    public static synchronized ResNotificationCenter getInstance() {
        if (instance == null) {
            instance = new ResNotificationCenter();
        }
        return instance;
    }

    private ResNotificationCenter() {
    }

    public synchronized void addObserver(ResObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(ResObserver observer) {
        observers.remove(observer);
    }

    /**
     * 依次通知；通知时注册或注销观察者不影响本次通知
     */
    public void notifyObservers(Object res, long id, int type) {
        ResObserver[] copy;
        synchronized (this) {
            copy = observers.toArray(new ResObserver[observers.size()]);
        }
        for (ResObserver observer : copy) {
            observer.onResChanged(res, id, type);
        }
    }
}
