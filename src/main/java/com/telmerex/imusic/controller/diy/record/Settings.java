/*
 * Gives the external-storage folders used by the DIY features and opens the host app's login
 * screen. Every folder getter goes through dir, which picks a top folder by the running package
 * name, appends crdiy/ and the subfolder, and tries to create it, so each returned path ends in a
 * slash. getDIYRootPath does not read its context.
 */
package com.telmerex.imusic.controller.diy.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

/**
 * DIY用到的存储目录（都以/结尾，取用时建好目录）和登录入口
 */
public class Settings {

    /**
     * 录音时边录边编码写入的临时文件，停止录音后由调用方改名保存
     */
    public static final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/iMusicBox/crdiy/record_temp.mp3";

    /**
     * SD卡根目录
     */
    public static String getDIYRootPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * 录音作品目录
     */
    public static String getRecordingPath(Context context) {
        return dir(context, "record/");
    }

    /**
     * 文字转语音作品目录
     */
    public static String getTTSPath(Context context) {
        return dir(context, "tts/");
    }

    /**
     * 下载的铃声目录
     */
    public static String getRingtonePath(Context context) {
        return dir(context, "ringtone/");
    }

    /**
     * 背景音乐下载目录（用完即清）
     */
    public static String getBgMusicPath(Context context) {
        return dir(context, "bgmusic/");
    }

    /**
     * DIY目录：爱听为 iting/crdiy/，其他为 iMusicBox/crdiy/
     */
    private static String dir(Context context, String sub) {
        // E.g. sub "tts/" in any package but the one matched here gives
        // <root>/iMusicBox/crdiy/tts/. The path is returned whether or not mkdirs succeeds.
        String path = getDIYRootPath(context)
                + ("com.fenberen.iting".equals(context.getPackageName()) ? "iting" : "iMusicBox") + "/crdiy/" + sub;
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 打开宿主应用的登录界面；没有登录界面的应用什么也不做
     */
    public static void jumpLogin(Context context) {
        String pkg = context.getPackageName();
        String loginClass;
        // Packages match by exact name, and any other package returns before an intent is built.
        if ("com.fenberen.iting".equals(pkg) || "com.telmerex.imusic.controller".equals(pkg)) {
            loginClass = "com.telmerex.imusic.controller.login.LoginActivity";
        } else if ("com.fenberen.ishang".equals(pkg)) {
            loginClass = "com.fenberen.ishang.login.LoginActivity";
        } else {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, loginClass);
        // Outside an Activity there is no task to start into, so FLAG_ACTIVITY_NEW_TASK lets a
        // service or application context launch the screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
