/*
 * A blocking HTTP download helper that reports through a Handler rather than return values; it
 * uses the context only to check connectivity. Results are posted as messages, so the caller's
 * Handler decides which thread handles them.
 */
package com.telmerex.imusic.controller.diy.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telmerex.imusic.controller.diy.utils.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把文件下载到SD卡（铃声、配音作品）
 */
public class PTTJDownLoadUtil {
    private final Context context;

    public PTTJDownLoadUtil(Context context) {
        this.context = context;
    }

    /**
     * 在调用线程上下载 url 到 dirPath + fileName（先写临时文件，完成后改名；没联网时直接失败）；
     * 成功时 handler 收到 what 0、obj 为文件路径，失败时收到 what 1、obj 为原因。
     * 调用线程自建了 Looper（非主线程）时，下载完后退出它，让该线程结束。
     */
    public void downFiletoSDCard(String url, String dirPath, String fileName, Handler handler) {
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        // Writing to a .tmp sibling means a partial download never shows up under the target name.
        File temp = new File(dir, fileName + ".tmp");
        HttpURLConnection conn = null;
        try {
            if (!NetworkUtil.isNetworkConnectivity(context)) {
                // Thrown as IOException, so it takes the same failure path and gives its message
                // below.
                throw new java.io.IOException("网络不可用");
            }
            // An existing directory passes; otherwise mkdirs must succeed.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("无法创建目录 " + dirPath);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any code other than 200 fails, with a message such as "HTTP 404".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The old target is removed first because File.renameTo does not replace an existing
            // file on every platform.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("无法保存 " + target.getAbsolutePath());
            }
            handler.obtainMessage(0, target.getAbsolutePath()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any partial temp file before the failure message is sent.
            temp.delete();
            handler.obtainMessage(1, e.getMessage() == null ? "下载失败" : e.getMessage()).sendToTarget();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on both success and failure, and never quits the main looper.
            Looper looper = Looper.myLooper();
            if (looper != null && looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }
}
