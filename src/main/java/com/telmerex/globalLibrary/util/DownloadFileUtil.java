/*
 * Downloads a URL to a file on a background thread, resuming from a byte offset and sending
 * progress to a caller's Handler. download stores a task in a shared map under a random UUID flag
 * and starts a DownloadThread. The thread looks the task up by that flag, connects with a Range
 * header, follows redirects, writes through a RandomAccessFile and updates the task's position and
 * size. getDownloadSize, getFileLength and cancelDownload read or remove the task by flag, and
 * sendHanlder finds the Handler through the same map, so once a task is removed its thread's
 * messages are dropped.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telmerex.net.Log;
import com.telmerex.net.NetConfig;
import com.telmerex.net.client.HttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadFileUtil {
    //开始下载的状态
    public static final int DOWNLOAD_START = 0;
    //下载结束的状态
    public static final int DOWNLOAD_END = 1;
    //下载失败的状态
    public static final int DOWNLOAD_ERROR = 2;
    //下载暂停的状态（网络异常造成等）
    public static final int DOWNLOAD_PAUSE = 3;
    //重试下载的次数
    public static final int RETRY_DOWNLOD_TIMES = 3;
    //通知下载进度的步长（100KB）
    private static final int SAVADATASIZE = 1024 * 100;

    /**
     * Default timeouts in milliseconds, used when NetConfig has no downloadConnectTimeout or
     * downloadReadTimeout value.
     */
    private static final int CONNOECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Shared by every download. It counts exceptions since the last progress report or completion,
     * and once it passes RETRY_DOWNLOD_TIMES a failure is reported as an error instead of a pause.
     */
    private static int retryCount = 0;

    /**
     * Keyed by the flag that download returns; concurrent because the caller's thread and the
     * download threads all read and write it.
     */
    private static final ConcurrentHashMap<String, DownloadTask> downloadTaskMap = new ConcurrentHashMap<String, DownloadTask>();
    private static final Pattern CONTENT_RANGE = Pattern.compile("(\\d+)-(\\d+)/(\\d+)");

    /**
     * Per-download state. The thread advances startPoint and may set fileSize, and the getters
     * return both to other threads; a fileSize of 0 means the size is unknown.
     */
    private static class DownloadTask {
        public String url;
        public String savePath;
        public long startPoint;
        public long fileSize;
        public Handler handler;
        public DownloadThread thread;
        public Context context;
        public String flag;

        @Override
        public String toString() {
            return "DownloadTask [fileSize=" + fileSize + ", startPoint=" + startPoint + "]";
        }
    }

    private static final class DownloadThread extends Thread {
        private String flag;
        private String url;
        private String savePath;
        private long startPoint;
        /**
         * Cleared by cancelDownload. The thread checks it before setting up the file and between
         * reads, so a cancel takes effect at the next buffer.
         */
        public boolean isRun = true;

        private DownloadThread(String flag, String url, String savePath, long startPoint) {
            super();
            this.flag = flag;
            this.url = url;
            this.savePath = savePath;
            this.startPoint = startPoint;
            isRun = true;
        }

        @Override
        public void run() {
            RandomAccessFile randomAccessFile = null;
            int readSize;
            int tempSaveSize = 0;//距上次通知进度后写入的字节数
            byte[] buffer = new byte[1024 * 8];
            InputStream inputStream = null;
            HttpClient client = null;
            DownloadTask downloadTask = null;
            try {
                //获取下载任务
                if (downloadTaskMap.containsKey(flag)) {
                    downloadTask = downloadTaskMap.get(flag);
                }
                System.out.println("===>>>getD--<<downloadTask:" + downloadTask);
                if (downloadTask == null) {
                    sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
                    return;
                }
                //判断有没有网络
                if (!NetworkUtil.isNetworkConnectivity(downloadTask.context)) {
                    sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
                    return;
                }
                boolean canRange = false;

                client = new HttpClient();
                // Asks for the bytes from startPoint to the end. A server that honours this
                // answers 206; one that ignores it answers 200 with the whole file.
                client.setRequestProperty("Range", "bytes=" + startPoint + "-");
                client.setRequestProperty("Connection", "Keep-Alive");
                client.setConnectionTimeout(NetConfig.getIntConfig("downloadConnectTimeout", CONNOECTION_TIMEOUT));
                client.setReadTimeout(NetConfig.getIntConfig("downloadReadTimeout", READ_TIMEOUT));
                client.connect(url);

                int code = client.getStatusCode();
                // Follows each 301 or 302 to its Location header and sends Range again, so the
                // resume offset carries over to the new address.
                while (code == 301 || code == 302) {// 301代表永久转向,302代表临时转向
                    Log.debug("Download with  Redirect...");
                    String locationURL = client.getResponseProperty("location");
                    client.setRequestProperty("Range", "bytes=" + startPoint + "-");
                    client.setRequestProperty("Connection", "Keep-Alive");
                    client.setConnectionTimeout(NetConfig.getIntConfig("downloadConnectTimeout", CONNOECTION_TIMEOUT));
                    client.connect(locationURL);
                    code = client.getStatusCode();
                }
                if (code == 206) {
                    canRange = true;
                }
                if (code == 206 || code == 200) {
                    // With 206, the content length covers only the remaining bytes, so startPoint
                    // is added to it. A positive fileSize already on the task (for example, one
                    // passed by the caller) is kept, and the larger value sets the file length.
                    // Example: resuming at 400 of 1000 gives 600, and adding 400 yields 1000.
                    long fileSize = client.getContentLength();
                    if (canRange && fileSize > 0) {
                        fileSize += startPoint;
                    }
                    if (downloadTask.fileSize <= 0) {
                        downloadTask.fileSize = fileSize;
                    }
                    downloadTaskMap.put(flag, downloadTask);
                    //创建存储文件的文件夹
                    File file = new File(savePath).getParentFile();
                    if (!file.exists()) {//建立目录
                        file.mkdirs();
                    }
                    randomAccessFile = new RandomAccessFile(savePath, "rw");
                    if (isRun && !isInterrupted()) {
                        if (fileSize <= 0 || fileSize < downloadTask.fileSize) {
                            fileSize = downloadTask.fileSize;
                        }
                        // Preallocates the full size when known and seeks to startPoint, so bytes
                        // already on disk are kept and new data lands after them.
                        if (fileSize > 0) {
                            randomAccessFile.setLength(fileSize);
                        }
                        randomAccessFile.seek(startPoint); //开始写和读取的地方
                    }
                    inputStream = client.getDataInputStream();
                    // On a 200 reply the stream starts at byte 0 while the file pointer is at
                    // startPoint, so the first startPoint bytes are read and discarded to line the
                    // two up.
                    if (isRun && !canRange) {//如果服务器不支持Range,则需要使用skip来跳过已下载部分数据
                        //跳过已下载的字节进行续传
                        skip(startPoint, inputStream);
                    }
                    // Each pass writes one read of at most 8 KB and advances both startPoint and
                    // the task's position, so getDownloadSize follows the file as it grows.
                    while (isRun && !isInterrupted()) {
                        readSize = inputStream.read(buffer);
                        if (readSize == -1) {
                            break;
                        }
                        randomAccessFile.write(buffer, 0, readSize);
                        startPoint += readSize;
                        downloadTask.startPoint = startPoint;
                        downloadTaskMap.put(flag, downloadTask);
                        //累加每次写入本地的数据大小
                        tempSaveSize += readSize;
                        //超过指定的步长就通知进度
                        if (tempSaveSize > SAVADATASIZE) {
                            sendHanlder(DOWNLOAD_START, flag, startPoint, downloadTask.fileSize, url, savePath);
                            tempSaveSize = 0;
                            retryCount = 0;
                        }

                        // Stops at the known size even if the server keeps sending. When the size
                        // is unknown (0), only the end of the stream stops the loop.
                        if (downloadTask.fileSize > 0 && startPoint >= downloadTask.fileSize) {
                            break;
                        }
                    }
                    randomAccessFile.close();
                    // Reaching the size counts as done, and so does any stop when the size is
                    // unknown (0), because startPoint is never negative. Otherwise the stream
                    // ended early or isRun was cleared, and a pause is reported with the position
                    // to resume from.
                    if (startPoint >= downloadTask.fileSize) {
                        retryCount = 0;
                        sendHanlder(DOWNLOAD_END, flag, startPoint, downloadTask.fileSize, url, savePath);
                    } else {
                        sendHanlder(DOWNLOAD_PAUSE, flag, startPoint, downloadTask.fileSize, url, savePath);
                    }
                } else {
                    sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
                }


            } catch (Exception e) {
                e.printStackTrace();
                // A failure after some bytes have arrived (startPoint > 0) is reported as a pause
                // carrying the resume position, for the first three exceptions counted across all
                // downloads. A failure with nothing downloaded, or past that count, is reported as
                // an error with zero sizes.
                if (startPoint > 0 && ++retryCount <= RETRY_DOWNLOD_TIMES) {
                    Log.debug("DownloadFileUtil Exception send pause...");
                    sendHanlder(DOWNLOAD_PAUSE, flag, startPoint, downloadTask.fileSize, url, savePath);
                } else {
                    sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
                }

            } finally {
                // Releases the stream, the connection and the file on every path; closing the file
                // again after the explicit close above has no further effect.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (client != null) {
                    client.disconnect();
                }
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        /**
         * 忽略数据
         *
         * @param n  要跳过的字节数
         * @param is 输入流
         * @return 实际跳过的字节数
         */
        private long skip(long n, InputStream is) {
            // Loops because skip may skip fewer bytes than asked. It returns fewer than n only at
            // the end of the stream or after an IOException.
            long totalSkipped = 0;
            while (totalSkipped < n) {
                try {
                    long bytesSkipped = is.skip(n - totalSkipped);
                    // A skip of 0 can mean either a stall or the end of the stream, so one byte is
                    // read to tell them apart; a byte that is read counts as one skipped.
                    if (bytesSkipped == 0) {
                        //skip返回0时读取一个字节，以判断是否已到流末尾
                        int b = is.read();
                        if (b < 0) {
                            return totalSkipped;
                        }
                        bytesSkipped = 1;
                    }
                    totalSkipped += bytesSkipped;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }

            return totalSkipped;
        }
    }

    /**
     * 下载文件，从默认位置开始下载
     *
     * @return 下载标识flag
     */
    public static String download(Context context, String url, String savePath, Handler handler) {
        // Starts from byte 0 with an unknown total size.
        return download(context, url, savePath, 0, handler);
    }

    /**
     * 下载文件，从指定位置开始下载
     *
     * @param startPoint 开始下载的位置
     * @return 下载标识flag
     */
    public static String download(Context context, String url, String savePath, long startPoint, Handler handler) {
        return download(context, url, savePath, startPoint, 0, handler);
    }

    /**
     * 下载文件，从指定位置开始下载
     *
     * @param startPoint 开始下载的位置
     * @param fileSize   文件总大小
     * @return 下载标识flag
     */
    public static String download(Context context, String url, String savePath, long startPoint, long fileSize, Handler handler) {
        // The random UUID is the only handle to the task; the caller passes it to the getters and
        // to cancelDownload.
        String flag = UUID.randomUUID().toString();
        try {
            DownloadTask task = new DownloadTask();
            task.url = url;
            task.savePath = savePath;
            // A negative offset is clamped to 0. A fileSize of 0 lets the thread take the size
            // from the response.
            task.startPoint = startPoint < 0 ? 0 : startPoint;
            task.handler = handler;
            task.context = context;
            task.fileSize = fileSize;

            DownloadThread thread = new DownloadThread(flag, url, savePath, task.startPoint);
            task.thread = thread;
            task.flag = flag;
            // The task must be in the map before the thread starts, because the thread looks it up
            // by flag straight away.
            downloadTaskMap.put(flag, task);
            thread.start();
            return flag;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The error is sent before clear because sendHanlder needs the map entry to find the
            // handler; null is then returned instead of a flag.
            sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
            clear(flag);
            return null;
        }
    }

    /**
     * The message's what is the state, arg1 the bytes done and arg2 the total; both are cast to
     * int, so only values up to Integer.MAX_VALUE arrive unchanged. Its data holds url, savepath
     * and flag. Nothing is sent when the task is gone or the handler's looper thread has died.
     */
    private static void sendHanlder(int state, String flag, long downloadSize, long fileSize, String url, String saveName) {
        DownloadTask downloadTask = null;
        Handler mHandler = null;

        if (downloadTaskMap.containsKey(flag)) {
            downloadTask = downloadTaskMap.get(flag);
            mHandler = downloadTask.handler;
        }
        if (mHandler == null || mHandler.getLooper() == null
                || !mHandler.getLooper().getThread().isAlive()) {
            return;
        } else {
            // Drops queued messages with the same state, so a slow handler gets only the newest
            // progress instead of a backlog.
            mHandler.removeMessages(state);
            Message msg = mHandler.obtainMessage(state, (int) downloadSize, (int) fileSize);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("savepath", saveName);
            bundle.putString("flag", flag);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * 清除下载任务
     */
    private static void clear(String flag) {
        if (downloadTaskMap.containsKey(flag)) {
            downloadTaskMap.remove(flag);
        }

    }

    /**
     * 获取已下载大小
     *
     * @return 已下载大小
     */
    public static long getDownloadSize(String flag) {
        // Returns 0 for an unknown, cleared or cancelled flag, as getFileLength does.
        DownloadTask downloadTask = null;
        if (downloadTaskMap.containsKey(flag)) {
            downloadTask = downloadTaskMap.get(flag);
        }
        return downloadTask != null ? downloadTask.startPoint : 0;
    }

    /**
     * 获取要下载文件的总大小
     *
     * @return 文件总大小
     */
    public static long getFileLength(String flag) {
        DownloadTask downloadTask = null;
        if (downloadTaskMap.containsKey(flag)) {
            downloadTask = downloadTaskMap.get(flag);
        }
        return downloadTask != null ? downloadTask.fileSize : 0;
    }

    /**
     * 取消下载
     */
    public static void cancelDownload(String downloadFlag) {
        if (downloadFlag != null) {
            try {
                DownloadTask downloadTask = null;
                if (downloadTaskMap.containsKey(downloadFlag)) {
                    downloadTask = downloadTaskMap.get(downloadFlag);
                }
                // Stops the thread through isRun and an interrupt, then removes the task, so any
                // later messages from that thread are not delivered.
                if (downloadTask != null && downloadTask.thread != null) {
                    downloadTask.thread.isRun = false;
                    downloadTask.thread.interrupt();
                    downloadTaskMap.remove(downloadFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private DownloadFileUtil() {
    }

    //断点续传信息记录
    private static class DownloadThreadInfo {
        public long startPoint;// 下载的起始位置
        public long endPoint;// 下载的结束位置
        public long curPoint;// 已下载位置（断点位置）

        /**
         * Writes the three positions as a JSON object keyed by their field names, and fromJSon
         * reads back the same keys.
         */
        public String toJSon() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("startPoint", startPoint);
                jsonObject.put("endPoint", endPoint);
                jsonObject.put("curPoint", curPoint);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        /**
         * On bad JSON or a missing key, the fields not yet read stay 0, and the partly filled
         * object is returned instead of an exception being thrown.
         */
        public static DownloadThreadInfo fromJSon(String content) {
            DownloadThreadInfo info = new DownloadThreadInfo();
            try {
                JSONObject jsonObject = new JSONObject(content);
                info.startPoint = jsonObject.getLong("startPoint");
                info.endPoint = jsonObject.getLong("endPoint");
                info.curPoint = jsonObject.getLong("curPoint");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }
    }

}
