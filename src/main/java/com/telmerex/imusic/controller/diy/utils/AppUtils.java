/*
 * Small static helpers for the DIY screens, extending the app's shared AppUtils. They cover toasts
 * that can be posted from any thread, hiding the keyboard, VIP ordering, and navigation bar
 * presence and height read from system resources.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenberen.ishang.more.vip.VipUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.lang.reflect.Method;

/**
 * DIY模块的常用工具；友盟事件、状态栏高度沿用应用的 AppUtils，提示沿用应用的 ToastUtil
 */
public class AppUtils extends com.fenberen.ishang.util.AppUtils {

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 任意线程都可调用，提示总在主线程显示
     */
    public static void showToast(Context context, final String msg, final int duration) {
        // On the main thread the toast shows at once. On other threads it is posted to a
        // main-looper Handler, because toasts need the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtil.showToast(msg, duration);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(msg, duration);
                }
            });
        }
    }

    /**
     * 异常等警告信息，显示得久一些
     */
    public static void showToastWarn(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void hideInputKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager or view does nothing. The view supplies the window token the keyboard is
        // hidden from.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 爱尚VIP订购（未登录时先登录）
     */
    public static void showIshangVIPDialog(FragmentActivity activity) {
        VipUtil.orderVip(activity);
    }

    /**
     * 是否有虚拟导航栏：系统配置 config_showNavigationBar，可被 qemu.hw.mainkeys 覆盖
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's own boolean resource. An id of 0 means the resource does not
        // exist, so the device is treated as having no bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasBar = id > 0 && res.getBoolean(id);
        try {
            // SystemProperties is a hidden framework class, so it is reached by reflection. A
            // value of '1' forces no bar, '0' forces a bar, and any other value keeps the resource
            // result.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String navBarOverride = (String) get.invoke(systemProperties, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasBar = true;
            }
        } catch (Exception e) {
            // 没有该属性时以系统配置为准
        }
        return hasBar;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the framework dimension is absent.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
