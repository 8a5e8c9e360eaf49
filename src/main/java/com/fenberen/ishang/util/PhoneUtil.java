/*
 * Device information lookups: screen metrics, IMSI and external storage. The instance methods go
 * through a singleton created on first use, which holds only the application context. The storage
 * checks are static and need no instance.
 */
package com.fenberen.ishang.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telmerex.net.NetConfig;

/**
 * 手机信息：屏幕尺寸、IMSI、存储卡
 */
public class PhoneUtil {
    private static PhoneUtil instance;
    private final Context context;

    protected PhoneUtil(Context context) {
        // Holding the application context keeps the long-lived singleton from keeping the caller's
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads calling for the first time still get one instance; the context
     * passed on later calls is ignored.
     */
    public static synchronized PhoneUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneUtil(context);
        }
        return instance;
    }

    /**
     * 屏幕的像素尺寸与密度
     */
    public DisplayMetrics getScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            // Without a window manager, the resource display metrics are copied instead, so
            // callers always get filled metrics.
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    public String getIMSI() {
        return NetConfig.getIMSI(context);
    }

    public static boolean isHaveSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储的可用字节数，没有存储卡时为0
     */
    public static long getAvailableExternalMemorySize(Context context) {
        if (!isHaveSDCard()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long comes before the multiplication to avoid int overflow: 4,000,000 blocks
        // × 4096 bytes is about 1.6e10, well above the int limit.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
}
