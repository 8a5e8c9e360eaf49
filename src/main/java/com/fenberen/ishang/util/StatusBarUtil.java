package com.fenberen.ishang.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容画到状态栏下面（页面用status bar高度的占位view），并切换状态栏字体图标的深浅
 */
public class StatusBarUtil {

    /**
     * 深色背景（如图片顶部）用：状态栏透明，字体图标为白色
     */
    public static void StatusBarDarkMode(Activity activity) {
        setMode(activity, false);
    }

    /**
     * 浅色背景（如白色标题栏）用：状态栏透明，字体图标为黑色；6.0以下不能改字体颜色，改用半透明黑底
     */
    public static void StatusBarLightMode(Activity activity) {
        setMode(activity, true);
    }

    private static void setMode(Activity activity, boolean darkIcons) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(darkIcons ? 0x33000000 : Color.TRANSPARENT);
        }
        decor.setSystemUiVisibility(flags);
    }
}
