/*
 * Decides whether a call is active or ringing, using the telephony call state when it can be read
 * and the audio mode otherwise.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

/**
 * 应用工具
 */
public class AppUtil {

    /**
     * 是否正在通话或来电响铃
     */
    public static boolean isCalling(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Any state other than IDLE, that is RINGING or OFFHOOK, counts as a call.
                return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            }
        } catch (SecurityException e) {
            // 没有读取电话状态的权限时改看音频模式
        }
        // Reached when there is no TelephonyManager or when reading the call state throws
        // SecurityException; internet voice calls show up as MODE_IN_COMMUNICATION.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        int mode = am.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE
                || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
