/*
 * Adds to the inherited network helpers a shared list of connectivity listeners backed by one
 * lazily created broadcast receiver. The first registration registers the receiver for
 * CONNECTIVITY_ACTION on the application context. Removing the last listener unregisters it and
 * clears the static fields. The list is changed only under the class lock, and each delivery
 * copies it under that same lock, so a listener may register or unregister from inside its
 * callback.
 */
package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.telmerex.net.NetConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态工具：联网方式（getNetworkType）、是否联网，以及网络连接变化的监听
 */
public class NetworkUtil extends com.telmerex.net.util.NetworkUtil {

    /**
     * 网络连接变化监听
     */
    public interface NetworkConnectivityChangeListener {
        void networkConnectivityChange(boolean connected);
    }

    private static final List<NetworkConnectivityChangeListener> listeners = new ArrayList<NetworkConnectivityChangeListener>();
    private static BroadcastReceiver receiver;
    /**
     * Kept so that unregistering uses the same context the receiver was registered on, whatever
     * context the caller passes.
     */
    private static Context receiverContext;

    public static boolean isNetworkConnectivity(Context context) {
        return NetConfig.isNetworkConnectivity(context);
    }

    /**
     * 同一监听重复注册只记一次；第一个监听注册时开始接收系统的网络变化广播
     */
    public static synchronized void registNetworkConnectivityChangeListener(Context context,
            NetworkConnectivityChangeListener listener) {
        if (context == null || listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (receiver == null) {
            // The application context keeps the static receiver from holding on to an activity.
            receiverContext = context.getApplicationContext();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // 注册时收到的粘性广播只是当前状态，不算变化
                    if (isInitialStickyBroadcast()) {
                        return;
                    }
                    // Read once per broadcast and given to every listener, on the main thread
                    // where registerReceiver delivers by default.
                    boolean connected = isNetworkConnectivity(ctx);
                    NetworkConnectivityChangeListener[] copy;
                    synchronized (NetworkUtil.class) {
                        copy = listeners.toArray(new NetworkConnectivityChangeListener[listeners.size()]);
                    }
                    for (NetworkConnectivityChangeListener l : copy) {
                        l.networkConnectivityChange(connected);
                    }
                }
            };
            receiverContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * 最后一个监听注销后停止接收广播
     */
    public static synchronized void unRegisterNetworkConnectivityChangeListener(Context context,
            NetworkConnectivityChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            try {
                // Catches the IllegalArgumentException thrown when the receiver is no longer
                // registered; the fields are cleared either way.
                receiverContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
            receiverContext = null;
        }
    }
}
