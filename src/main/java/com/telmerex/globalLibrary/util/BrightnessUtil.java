/*
 * Reads and writes the system brightness settings and sets the brightness of a single window. A
 * night-mode toggle is kept in static fields that all callers share. setNightMode switches between
 * a dimmed level and a remembered one, and initBrightness applies the dimmed level again to
 * another Activity while night mode is on.
 */
package com.telmerex.globalLibrary.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * <pre>
 * <b>屏幕亮度工具类</b>
 * </pre>
 */
public final class BrightnessUtil {
    /**
     * Level to restore when night mode is switched off, on the system's 0-255 scale.
     */
    private static int currentScreenBrightness;//当前亮度
    private static int nightScreenBrightness;//夜间模式亮度
    /**
     * True while night mode is on; setNightMode flips it after each switch.
     */
    public static boolean isBrightness = false;

    private BrightnessUtil() {
    }

    //判断是否开启了自动亮度调节  
    public static boolean isAutoBrightness(Context context) {
        boolean automicBrightness = false;
        try {
            // Returns false both in manual mode and when the setting is missing.
            automicBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    //获取屏幕的亮度  
    public static int getScreenBrightness(Context context) {
        int nowBrightnessValue = 0;
        try {
            // Value on the 0-255 scale; 0 is returned when the setting is absent.
            nowBrightnessValue = android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    //保存系统亮度  
    public static void saveBrightness(Context context, int brightness) {
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        // Notifying the setting's URI lets content observers of the brightness setting pick up the
        // new value.
        context.getContentResolver().notifyChange(uri, null);
    }

    //设置当前Activity的亮度，注意，如果要保存设置，还是要调用saveBrightness()
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps the 0-255 scale onto the window's 0.0-1.0 range; for example, 128 / 255 is about
        // 0.50. Only this window changes, not the system setting.
        lp.screenBrightness = (float) brightness / 255;
        activity.getWindow().setAttributes(lp);
    }

    //开启亮度自动调整
    public static void startAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    //关闭亮度自动调整
    public static void stopAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    //设置夜间模式亮度
    public static void setNightMode(Context context) {
        // Automatic mode is switched off first so that it does not override the level set here.
        // The context must be an Activity because of the casts below.
        stopAutoBrightness(context);
        if (isBrightness) {
            // Switching night mode off: a remembered level under 30 is raised to 50, so a screen
            // that started dim comes back readable.
            if (currentScreenBrightness < 30) {
                currentScreenBrightness = 50;
            }
            BrightnessUtil.setBrightness((Activity) context, currentScreenBrightness);
        } else {
            currentScreenBrightness = getScreenBrightness(context);
            // Switching night mode on: a system level from 11 to 29 is lowered by 5 (20 gives 15),
            // and any other level, such as 200 or 5, becomes 30.
            if (currentScreenBrightness < 30 && currentScreenBrightness > 10) {
                nightScreenBrightness = currentScreenBrightness - 5;
            } else {
                nightScreenBrightness = 30;
            }
            BrightnessUtil.setBrightness((Activity) context, nightScreenBrightness);
        }
        isBrightness = !isBrightness;
    }

    //恢复夜间模式亮度
    public static void initBrightness(Context context) {
        // Does nothing while night mode is off, so the window keeps the system brightness.
        if (isBrightness) {
            BrightnessUtil.setBrightness((Activity) context, nightScreenBrightness);
        }
    }
}
