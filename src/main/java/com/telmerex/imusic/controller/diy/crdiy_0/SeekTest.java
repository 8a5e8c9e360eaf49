/*
 * Answers once per system build whether MediaPlayer honours a byte offset and length within an MP3
 * file descriptor, keeping the answer in the given preferences. A cached answer is reused only
 * while Build.FINGERPRINT matches the stored one. Otherwise a test file is written to the cache
 * directory, probed and deleted, and the result, false after any exception, is committed before
 * returning.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 检测本机播放器能否直接播放MP3文件中按字节截取的一段（setDataSource(fd, offset, length)），
 * 能则裁剪试听时从选区所在帧开始播放，否则整首加载后seekTo。
 * 做法：写一个400帧的静音MP3，只交给播放器中间100帧，看报出的时长是否约为100帧。
 * 结果按系统版本存在SharedPreferences里，系统升级后重测。要在后台线程调用。
 */
public class SeekTest {
    private static final String PREF_RESULT = "seek_test_result";
    private static final String PREF_BUILD = "seek_test_build";
    /** MPEG1 Layer III，32kbps，44.1kHz，单声道：每帧104字节、1152个采样点 */
    private static final int FRAME_LEN = 104;
    private static final byte[] FRAME_HEADER = {(byte) 0xff, (byte) 0xfb, 0x10, (byte) 0xc4};

    public static boolean CanSeekAccurately(Context context, SharedPreferences prefs) {
        // Both keys must be present; a stored fingerprint without a result leads to a new test.
        if (Build.FINGERPRINT.equals(prefs.getString(PREF_BUILD, null)) && prefs.contains(PREF_RESULT)) {
            return prefs.getBoolean(PREF_RESULT, false);
        }
        boolean result = false;
        File file = new File(context.getCacheDir(), "seektest.mp3");
        MediaPlayer player = null;
        FileInputStream in = null;
        try {
            // 帧头之后全为0：边信息为0即无主数据，解码为静音
            byte[] frame = new byte[FRAME_LEN];
            System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
            FileOutputStream out = new FileOutputStream(file);
            try {
                for (int i = 0; i < 400; i++) {
                    out.write(frame);
                }
            } finally {
                out.close();
            }
            in = new FileInputStream(file);
            player = new MediaPlayer();
            // Skips the first 200 frames (20800 bytes) and hands over the next 100 (10400 bytes);
            // a player that ignored the range would see all 400.
            player.setDataSource(in.getFD(), 200 * FRAME_LEN, 100 * FRAME_LEN);
            player.prepare();
            // 100 frames of 1152 samples at 44100 Hz is 115200000 / 44100 = 2612 ms in integer
            // math; a reported duration within 300 ms of this passes.
            int expected = 100 * 1152 * 1000 / 44100;
            result = Math.abs(player.getDuration() - expected) < 300;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The player is released before the stream closes, since it was given that stream's
            // descriptor.
            if (player != null) {
                player.release();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.delete();
        }
        // commit() writes synchronously, which suits the rule that this runs on a background
        // thread.
        prefs.edit().putString(PREF_BUILD, Build.FINGERPRINT).putBoolean(PREF_RESULT, result).commit();
        return result;
    }
}
