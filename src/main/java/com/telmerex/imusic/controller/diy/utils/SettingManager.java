/*
 * Reads the DIY Wi-Fi-only preference from a private SharedPreferences file through one lazily
 * created instance. The instance keeps no Context, so a Context is passed on each read.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;

/**
 * DIY的本地设置（SharedPreferences）
 */
public class SettingManager {
    private static final String PREFERENCES_NAME = "diy_setting";
    /**
     * 仅在WiFi下联网
     */
    private static final String KEY_NETWORK_CHECK = "network_check";

    private static SettingManager instance;

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    private SettingManager() {
    }

    /**
     * 是否设为“仅WiFi联网”，默认否
     */
    public boolean getNetworkCheck(Context context) {
        // A missing key reads as false, so the check reports off until something stores the key.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_NETWORK_CHECK, false);
    }
}
