/*
 * Makes the ishang PhoneUtil available in this package; the protected constructor only forwards
 * the context.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;

/**
 * 手机信息，同com.fenberen.ishang.util.PhoneUtil（getInstance(Context).getScreenInfo()等）
 */
public class PhoneUtil extends com.fenberen.ishang.util.PhoneUtil {

    protected PhoneUtil(Context context) {
        super(context);
    }
}
