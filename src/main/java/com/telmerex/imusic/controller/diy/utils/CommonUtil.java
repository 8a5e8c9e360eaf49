/*
 * A single helper that forwards the connection check to NetworkUtil's connectivity test for the
 * given activity.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.app.Activity;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 当前是否联网
     */
    public static boolean checkNetState(Activity activity) {
        return NetworkUtil.isNetworkConnectivity(activity);
    }
}
