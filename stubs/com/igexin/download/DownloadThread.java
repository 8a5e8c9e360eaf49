// Stand-in for the Getui push SDK's download manager (com.igexin.download), which no registry serves; DownloadService (a project file) needs it: downloads one entry over HTTP into its file and writes the outcome back.
package com.igexin.download;

import android.content.ContentUris;
import android.content.ContentValues;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadThread extends Thread {
    private final DownloadService service;
    private final DownloadInfo info;

    DownloadThread(DownloadService service, DownloadInfo info) {
        super("DownloadThread-" + info.mId);
        this.service = service;
        this.info = info;
    }

    @Override
    public void run() {
        int status = Downloads.STATUS_UNKNOWN_ERROR;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(info.mUri).openConnection();
            if (info.mUserAgent != null) {
                connection.setRequestProperty("User-Agent", info.mUserAgent);
            }
            if (info.mCookies != null) {
                connection.setRequestProperty("Cookie", info.mCookies);
            }
            if (info.mReferer != null) {
                connection.setRequestProperty("Referer", info.mReferer);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK && info.mFileName != null) {
                info.mTotalBytes = connection.getContentLength();
                info.mCurrentBytes = 0;
                in = connection.getInputStream();
                out = new FileOutputStream(info.mFileName);
                byte[] buffer = new byte[8192];
                int n;
                status = Downloads.STATUS_SUCCESS;
                while ((n = in.read(buffer)) > 0) {
                    if (info.mControl == DownloadInfo.CONTROL_PAUSED) {
                        status = Downloads.STATUS_RETRY;
                        break;
                    }
                    out.write(buffer, 0, n);
                    info.mCurrentBytes += n;
                }
            } else if (code >= 400 && code < 600) {
                status = code;
            }
        } catch (Exception e) {
            status = Downloads.STATUS_RETRY;
            info.mNumFailed++;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        info.mStatus = status;
        info.mLastMod = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("numfailed", info.mNumFailed);
        values.put("lastmod", info.mLastMod);
        values.put("total_bytes", info.mTotalBytes);
        values.put("current_bytes", info.mCurrentBytes);
        try {
            service.getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, info.mId),
                    values, null, null);
        } catch (Exception ignored) {
            // 下载表不存在时只保留内存中的状态
        }
        info.mHasActiveThread = false;
    }
}
