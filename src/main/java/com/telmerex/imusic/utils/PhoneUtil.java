/*
 * Subclass of the parent PhoneUtil that adds nothing beyond its constructor.
 */
package com.telmerex.imusic.utils;

import android.content.Context;

/**
 * 手机信息，同com.fenberen.ishang.util.PhoneUtil（getInstance(Context).getIMSI()等）
 */
public class PhoneUtil extends com.fenberen.ishang.util.PhoneUtil {

    /**
     * Protected, like a constructor meant for a factory or subclasses.
     */
    protected PhoneUtil(Context context) {
        super(context);
    }
}
