package com.telmerex.util;

import android.content.Context;

import com.fenberen.ishang.util.AppUtils;

/**
 * 界面尺寸工具
 */
public class ViewUtil {

    public static int dip2px(Context context, int dip) {
        return AppUtils.dip2px(dip);
    }
}
