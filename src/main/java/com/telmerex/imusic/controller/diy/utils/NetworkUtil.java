package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具，沿用 com.telmerex.globalLibrary.util.NetworkUtil（联网方式、是否联网、网络变化监听）
 */
public class NetworkUtil extends com.telmerex.globalLibrary.util.NetworkUtil {

    /**
     * 当前是否经移动网络的4G（LTE）联网
     */
    public static boolean is4GConnectivity(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
