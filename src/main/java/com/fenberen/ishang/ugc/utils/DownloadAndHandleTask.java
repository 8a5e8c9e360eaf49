/*
 * Runs an HTTP request for the first URL given to execute and streams the body into filePath +
 * ".tmp". The temporary file is promoted to filePath only after status, length and rename checks
 * pass. The try and finally blocks share the ok flag, so cleanup knows whether to delete the
 * temporary file. onPostExecute receives the same boolean.
 */
package com.fenberen.ishang.ugc.utils;

import android.os.AsyncTask;
import com.fenberen.ishang.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 execute(url) 的地址下载到构造时给的本地路径。先写到同目录的 .tmp 文件，成功后才改名，
 * 所以目标文件存在就表示已下载完整（调用方据此决定是否再下载）。只有成功时才回调 onCompleted（主线程）。
 */
public class DownloadAndHandleTask extends AsyncTask<String, Void, Boolean> {
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private final String filePath;
    private final DownloadListener listener;

    public interface DownloadListener {
        void onCompleted();
    }

    public DownloadAndHandleTask(String filePath, DownloadListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // A missing URL or path fails at once, before anything touches the disk.
        if (urls == null || urls.length == 0 || urls[0] == null || filePath == null) {
            return false;
        }
        File target = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        File dir = target.getParentFile();
        // If creating the folders fails, the error surfaces when the temporary file is opened.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            // Any status outside 2xx, e.g. 404, fails before the temporary file is created.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            // This is -1 when the server sends no length, and the size check below is then
            // skipped.
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked once per 8 KB chunk. Returning false still runs the finally block, which
                // deletes the partial file. After a cancel AsyncTask does not call onPostExecute.
                if (isCancelled()) {
                    return false;
                }
                out.write(buf, 0, n);
                done += n;
            }
            // Closing before the rename flushes the data. Setting out to null keeps the finally
            // block from closing it again.
            out.close();
            out = null;
            // The checks short-circuit in order. A truncated body fails before the old target is
            // touched. The old target is deleted only when the rename is next. Example: declared
            // 1000 bytes and received 900 gives false and keeps the old target.
            ok = (total <= 0 || done == total) && (!target.exists() || target.delete()) && tmp.renameTo(target);
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.close(in);
            FileUtils.close(out);
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the temporary path no longer exists, so it is deleted only
            // on failure.
            if (!ok) {
                tmp.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok && listener != null) {
            listener.onCompleted();
        }
    }
}
