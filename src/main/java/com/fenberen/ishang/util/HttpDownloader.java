/*
 * Fetches HTTP resources as text, streams, bitmaps or files, and offers several ways to download a
 * file asynchronously. asyncDownLoadInList queues DownloadTask objects per Context in the shared
 * DownloadTaskManager. It then starts a DownloadListThread that drains that Context's queue one
 * task at a time, sending progress, finish and error to every attached DownFileListener on the
 * main thread. asyncDownWithExtraCache first looks for a usable cached copy under an MD5-based
 * name; otherwise it goes through that queue and records the finished file with CacheManager.
 * asyncDownLoadFile and asyncDownBitmap each start their own background work per call and invoke
 * their listener from that background thread.
 */
package com.fenberen.ishang.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telmerex.net.client.HttpClient;
import com.fenberen.cache.CacheManager;
import com.fenberen.cache.db.entity.CacheEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpDownloader {

    /**
     * Callback for asyncDownBitmap; onFinish is invoked on the worker thread and receives null
     * when the url is blank or decoding failed.
     */
    public interface DownBitmapListener{

        public void onFinish(String url, Bitmap cover);

        void onError(String url, int statusCode);
    }

    /**
     * Listener base whose notify methods move callbacks onto the main looper of the given context.
     * DownloadTask goes through these notify methods, while asyncDownLoadFile and
     * asyncDownWithExtraCache call the abstract methods directly.
     */
    public static abstract class DownFileListener {

        /**
         * Supplies the main looper for getUiHandler, so it must be non-null before any notify call
         * made off the main thread.
         */
        public Context context;

        public DownFileListener(Context context) {
            this.context = context;
        }

        /**
         * Called while downloading; returning true cancels the download, false continues it.
         */
        protected abstract boolean onProgress(String url, long allCount, long current);

        protected abstract void onFinished(String url, String filePath);

        protected abstract void onError(String error, String url, String filePath);

        /**
         * Created lazily on the first post and bound to the context's main looper, so every posted
         * callback runs on the main thread.
         */
        private Handler uiHandler = null;
        /**
         * Holds the last value returned by onProgress. It is volatile because it is written on the
         * main thread and read by DownloadTask.onProgress on the download thread.
         */
        private volatile boolean isBreakDownload = false;

        private Handler getUiHandler() {
            if (uiHandler == null)
                uiHandler = new Handler(this.context.getMainLooper());
            return uiHandler;
        }

        public void runOnUIThread(Runnable runnable) {
            getUiHandler().post(runnable);
        }

        /**
         * Compares the current thread's id with the main looper's thread id; when they match, the
         * notify methods call the listener synchronously instead of posting.
         */
        private boolean isRunningInUI() {
            return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
        }

        /**
         * On the main thread the stop flag is set at once; otherwise the call is posted and the
         * flag changes only when the main thread runs it.
         */
        public void notifyOnProgress(final String url, final long allCount, final long current) {
            if (isRunningInUI()) {
                isBreakDownload = onProgress(url, allCount, current);
            } else {
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        isBreakDownload = onProgress(url, allCount, current);
                    }
                });
            }
        }

        public void notifyOnFinished(final String url, final String filePath) {
            if (isRunningInUI()) {
                onFinished(url, filePath);
            } else {
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onFinished(url, filePath);
                    }
                });
            }
        }

        public void notifyOnError(final String error, final String url, final String filePath) {
            if (isRunningInUI()) {
                onError(error, url, filePath);
            } else {
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onError(error, url, filePath);
                    }
                });
            }
        }
    };

    /**
     * Reads the body as text line by line and joins the lines without separators, so a body of
     * "a", newline, "b" becomes "ab". When no reader is opened, or any exception occurs, the text
     * read so far is returned, possibly an empty string.
     */
    public static String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        BufferedReader buffer = null;
        HttpClient httpClient = null;
        try {
            httpClient = new HttpClient();
            httpClient.connect(urlStr);
            // Only status codes 1 to 399 open a reader.
            if (httpClient.getStatusCode() < 400 && httpClient.getStatusCode() > 0) {
                buffer = new BufferedReader(new InputStreamReader(httpClient.getDataInputStream()));
            }
            String line = "";
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The client is disconnected only after the reader has been closed.
            if (httpClient != null) {
                httpClient.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Queues a download to fileSavePath, or adds the listener to an existing task with the same
     * Context, URL and path, so one transfer feeds several listeners. A worker thread is started
     * only when this Context has no state yet or its state is FINISHED.
     */
    public static void asyncDownLoadInList(final Context context, final String strUrl, final String fileSavePath, final DownFileListener downLoadListener) {
        if( downLoadListener == null){
            throw new NullPointerException("the downLoadListener param can't be null");
        }
        DownloadTaskManager taskManager = DownloadTaskManager.getInstance();
        DownloadTask task = taskManager.hasInTaskList(context, strUrl,fileSavePath);
        if (task == null) {
            task = new DownloadTask();
            task.context = context;
            task.strUrl = strUrl;
            task.filePath = fileSavePath;
            task.listeners = new CopyOnWriteArrayList<DownFileListener>();
            task.listeners.add(downLoadListener);
            taskManager.addTask(task);
        } else {
            if (task.listeners == null) {
                task.listeners = new CopyOnWriteArrayList<DownFileListener>();
            }
            task.listeners.add(downLoadListener);
        }
        // The check and the PREPARE write run under the manager's monitor, the same lock the
        // worker holds for its final check. A task added while a worker is ending is therefore
        // either found by that final check or sees FINISHED and starts a new thread.
        synchronized (taskManager) {
            if (!taskManager.isDownloadTaskRunning(context)) {
                // PREPARE already counts as running, so calls made before the new thread writes
                // RUNNING do not start a second worker.
                taskManager.setDownloadTaskState(context, DownloadTaskManager.STATE_PREPARE);
                new DownloadListThread(context, "asyncDownLoadInList").start();
            }
        }
    }

    /**
     * Downloads one file on an AsyncTask, outside the task queue, after deleting any existing file
     * at the path. The listener methods are called directly from the background thread, not
     * through the notify methods.
     */
    public static void asyncDownLoadFile(final String strUrl, final String fileSavePath, final DownFileListener downLoadListener) {
        if( downLoadListener == null){
            throw new NullPointerException("the downLoadListener param can't be null");
        }
        new AsyncTask<Void, Void, Void>() {
            // Catches anything the listener's onError throws, so it cannot escape doInBackground.
            private void notifyOnError(final String error) {
                if (downLoadListener != null) {
                    try {
                        downLoadListener.onError(error, strUrl, fileSavePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            protected Void doInBackground(Void... params) {
                InputStream inputStream = null;
                HttpClient httpClinet = null;
                OutputStream output = null;
                File targetFile = null;
                try {
                    // Removes a stale file so the existence and size check below sees only bytes
                    // from this transfer.
                    if (new File(fileSavePath).exists()){
                        new File(fileSavePath).delete();
                    }
                    httpClinet = new HttpClient();
                    httpClinet.setReadTimeout(10000);
                    httpClinet.connect(strUrl);
                    // Negative codes and codes of 400 and above are rejected; a code of 0 passes.
                    if (httpClinet.getStatusCode() < 0 || httpClinet.getStatusCode() >= 400) {
                        notifyOnError("网络错误");
                        return null;
                    }
                    long totalSize = httpClinet.getContentLength();
                    inputStream = httpClinet.getDataInputStream();
                    targetFile = FileUtils.createFile(fileSavePath);
                    output = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[4096];
                    int current = 0;
                    int c = 0;
                    boolean loadContinue = true;
                    while ((c = inputStream.read(buffer)) > 0 && loadContinue) {
                        output.write(buffer, 0, c);
                        current += c;
                        if (downLoadListener.onProgress(strUrl, totalSize, current)) {
                            loadContinue = false;
                        }
                    }
                    output.flush();
                    // Success requires a non-empty file, so an empty body is reported through
                    // onError.
                    if (targetFile.exists() && targetFile.length() > 0) {
                        try {
                            downLoadListener.onFinished(strUrl, targetFile.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        notifyOnError("下载文件找不到了");
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyOnError(e.getLocalizedMessage());
                    // A partially written file is deleted after an exception.
                    if (targetFile != null) {
                        targetFile.delete();
                    }
                } finally {
                    // The output is closed first, then the connection, then the input stream.
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (httpClinet != null) {
                            httpClinet.disconnect();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

        }.execute();
    }


    /**
     * Downloads the file to path + fileName.
     *
     * @return -1 on failure, 0 when downloaded, 1 when the file already exists
     */
    public static int downFile(String urlStr, String path, String fileName) {
        // path and fileName are joined without a separator, so path must end with one; an existing
        // file returns 1 without any network access.
        InputStream inputStream = null;
        // Starts at -1 so that an exception, caught below, returns the failure code.
        int position = -1;
        try {
            if (!FileUtils.isSDFileExist((path + fileName))) {
                inputStream = getInputStreamFromURL(urlStr);
                File resultFile = FileUtils.writeFromInput(path, fileName, inputStream);
                // A null result from writeFromInput counts as failure and returns -1 at once.
                if (resultFile == null) {
                    return position;
                }
                position = 0;
            } else {
                position = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return position;
    }

    /**
     * Starts a new thread for each call; no exception reaches the listener, because downBitmap
     * reports failure only as a null bitmap.
     */
    public static void asyncDownBitmap(final String url, final DownBitmapListener downBitmapListener){
    	if( downBitmapListener == null)
    		throw new NullPointerException("the downBitmapListener can't be null");
    	new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = downBitmap(url);
                downBitmapListener.onFinish(url, bitmap);
			}
		}).start();
    }

    /**
     * Whether the SD card is present and has more than 50 MB free.
     */
    private static boolean isUseCache(Context context){

        // 50 * 1024 * 1024 is 52,428,800 bytes, which fits in an int.
        if(PhoneUtil.isHaveSDCard() && PhoneUtil.getAvailableExternalMemorySize(context) > 50 * 1024 * 1024){
            return  true;
        }else{
            return false;
        }

    }

    /**
     * Maps a URL to its 32-character MD5 hex string plus ".temp", so the same URL always gets the
     * same cache file. A null or empty URL instead gets the current time plus a random number,
     * which a later call will not reproduce.
     */
    public static String getCacheName(String url){
        String cacheName = null;
        if(!TextUtils.isEmpty(url)){
            cacheName = md5(url);
        }
        if(!TextUtils.isEmpty(cacheName)){
            cacheName += ".temp";
        }else{
            cacheName = System.currentTimeMillis() + "_" + Math.abs(new Random().nextInt()) + ".temp";
        }
        return cacheName;
    }

    /**
     * Hex-encodes the 16-byte MD5 digest of the UTF-8 bytes into 32 lowercase characters. Masking
     * with 0xFF removes sign extension and values below 0x10 get a leading zero, so byte 0x0A
     * becomes "0a" and byte -1 becomes "ff".
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Without this padding a byte such as 0x05 would add one character and shift every
            // later position.
            if ((b & 0xFF) < 0x10){
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    /**
     * Delivers a local copy of url. An SD-card cache file is reused when its recorded size matches
     * and it decodes as an image with positive bounds; otherwise the file is downloaded through
     * asyncDownLoadInList and recorded with CacheManager. An empty url calls onFinished with a
     * null path synchronously on the calling thread.
     */
    public static void asyncDownWithExtraCache(final Context context,final String url, final DownFileListener downFileListener) {
        if(TextUtils.isEmpty(url)){
            if(downFileListener != null){
                downFileListener.onFinished(url, null);
            }
            return;
        }

        String cacheFilePath = null;
        // With an SD card and more than 50 MB free, the file goes under ishang/cache on external
        // storage; otherwise it goes to the app's internal cache directory and no cache lookup is
        // done.
        if(isUseCache(context)){
            String cacheName = getCacheName(url);
            cacheFilePath = Environment.getExternalStorageDirectory().getPath()+ "/ishang/cache/" + cacheName;
            File cacheFile = new File(cacheFilePath);
            if(cacheFile.exists()){
                CacheEntity cacheEntity = CacheManager.getCahce(context,url);
                // A missing cache entry or a recorded size that differs from the file length skips
                // reuse and leads to a new download to the same path.
                if(cacheEntity != null && cacheEntity.cacheValueSize == cacheFile.length()){
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // Only the image header is read, so no pixel memory is allocated; the out
                    // dimensions stay non-positive when the file is not a decodable image.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cacheFilePath,option);
                    // a cached file with valid image bounds is used as is
                    if(option.outHeight > 0 && option.outWidth >0){
                        if(downFileListener != null){
                            downFileListener.onFinished(url, cacheFile.toString());
                        }
                        return;
                    }else{
                        // Only a file older than 30 seconds (30,000 ms) is deleted here; a younger
                        // undecodable file stays in place until the download below replaces it.
                        boolean expired = System.currentTimeMillis() -cacheFile.lastModified() >30 *1000;
                        if(expired){
                            android.util.Log.w("HttpDownLoader", "get cache file("+ cacheFilePath +") failed,so clear the cache file,it's will download form server again");
                            cacheFile.delete();
                        }
                    }
                }
            }
        }else{
            cacheFilePath = context.getCacheDir().getPath() + "/" + getCacheName(url);
        }
        // Copied into a final local so the anonymous listener can use it.
        final String finalFilePath = cacheFilePath;
        if(TextUtils.isEmpty(finalFilePath)){
            if(downFileListener != null){
                downFileListener.onError("下载文件路径为空了!", url, finalFilePath);
            }
            return;
        }
        // The wrapper's callbacks arrive through the notify methods of DownloadTask, so they run
        // on the main thread.
        asyncDownLoadInList(context, url, finalFilePath, new DownFileListener(context) {
            // Holds the last allCount passed to onProgress and stays 0 if onProgress is never
            // called.
            private long totalSize;
            @Override
            public boolean onProgress( String url, long allCount,long current) {
                totalSize = allCount;
                return downFileListener != null ? downFileListener.onProgress(url, allCount, current) : false;
            }

            @Override
            public void onFinished(String url,String filePath) {
                if(downFileListener != null){
                    downFileListener.onFinished(url, filePath);
                }
                File file = new File(filePath);
                // The file is recorded only when its length equals that content length; for
                // example, a 2,048-byte file with totalSize 2,048 is cached. On any mismatch the
                // file has already been delivered but is not cached.
                if(file.exists() && file.length() == totalSize){
                    CacheManager.cache(context,url,filePath,totalSize);
                }
            }

            @Override
            public void onError(String error,String url,String filePath) {
                // Deletes the cache path captured when the download was queued before forwarding
                // the error.
                File file = new File(finalFilePath);
                if(file.exists()){
                    file.delete();
                }
                if(downFileListener != null){
                    downFileListener.onError(error, url, filePath);
                }
            }
        });
    }


    /**
     * Returns null for a null or blank url. Otherwise it decodes the whole stream and returns null
     * when decoding yields nothing or throws.
     */
    public static Bitmap downBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null && url.trim().length() != 0) {
            InputStream inputStream = null;
            try {
                inputStream = getInputStreamFromURL(url);
                bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after the return inside the try as well, so the stream is closed on every
                // path.
                FileUtils.close(inputStream);
            }
        }
        return bitmap;
    }

    /**
     * Returns the body stream with its connection still open for the caller to read, or null after
     * any exception. No status check is made here.
     */
    public static InputStream getInputStreamFromURL(String urlStr) {
        HttpClient httpClient = null;
        InputStream inputStream = null;
        try {
            httpClient = new HttpClient();
            httpClient.connect(urlStr);
            inputStream = httpClient.getDataInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The client is disconnected only when no stream was obtained, so the returned stream
            // keeps its connection.
            if(httpClient != null && inputStream == null){
                httpClient.disconnect();
            }
        }
        return inputStream;
    }

    /**
     * One queued transfer, identified within its Context by strUrl and filePath. listeners
     * collects every caller waiting on it; asyncDownLoadInList uses a CopyOnWriteArrayList, so
     * listeners can be added while these loops iterate.
     */
    public static class DownloadTask {

        public Context context;

        public String strUrl;

        public String filePath;

        public List<DownFileListener> listeners;

        /**
         * Notifies every listener, even after one has asked to stop. Returns true when any
         * listener's isBreakDownload flag is set, and that ends the read loop in
         * DownloadListThread.
         */
        public boolean onProgress(long allCount, long current) {
            boolean isBreak = false;
            if (listeners != null && listeners.size() > 0) {
                for (DownFileListener listener : listeners) {
                    listener.notifyOnProgress(strUrl, allCount, current);
                    if (listener.isBreakDownload) {
                        isBreak = true;
                    }
                }
            }
            return isBreak;
        }

        /**
         * The reported path is targetFile's, built from this task's filePath by
         * DownloadListThread.
         */
        public void onFinished(File targetFile) {
            if (listeners != null && listeners.size() > 0) {
                for (DownFileListener listener : listeners) {
                    listener.notifyOnFinished(strUrl, targetFile.toString());
                }
            }
        }

        /**
         * Every listener receives the same error text and the task's filePath.
         */
        public void onError(String error) {
            if (listeners != null && listeners.size() > 0) {
                for (DownFileListener listener : listeners) {
                    listener.notifyOnError(error, strUrl, filePath);
                }
            }
        }
    }

    /**
     * Per-Context task queues and run states shared through getInstance. mTaskList is guarded by
     * its own monitor, and mTaskState by the manager's monitor through its synchronized methods.
     */
    public static class DownloadTaskManager {
        /**
         * An absent state or STATE_FINISHED means no worker exists for a Context; PREPARE and
         * RUNNING mean one is active.
         */
        public static final int STATE_PREPARE = 1;
        public static final int STATE_RUNNING = 2;
        public static final int STATE_FINISHED = 3;
        private static DownloadTaskManager mDownloadTask;
        private final Map<Context, List<DownloadTask>> mTaskList;
        private Map<Context, Integer> mTaskState;

        public static final DownloadTaskManager getInstance() {
            if (mDownloadTask == null) {
                mDownloadTask = new DownloadTaskManager();
            }
            return mDownloadTask;
        }

        public DownloadTaskManager() {
            mTaskList = new HashMap<Context, List<DownloadTask>>();
            mTaskState = new HashMap<Context, Integer>();
        }

        /**
         * Reports false for an unknown Context or STATE_FINISHED, and true for PREPARE, RUNNING or
         * any other stored value.
         */
        public synchronized boolean isDownloadTaskRunning(Context context) {
            Integer state = mTaskState.get(context);
            return state == null ? false : state != STATE_FINISHED;
        }

        /**
         * Scans the Context's queue by index under the list lock for a task whose URL and path are
         * equal to the given ones; asyncDownLoadInList uses this to merge duplicate requests.
         */
        public DownloadTask hasInTaskList(Context context, String url, String filePath) {
            synchronized (mTaskList) {
                List<DownloadTask> taskList = mTaskList.get(context);
                if (taskList != null) {
                    try {
                        for (int i = 0; i < taskList.size(); i++) {
                            DownloadTask downTask = taskList.get(i);
                            if (downTask.strUrl.equals(url) && downTask.filePath.equals(filePath)) {
                                return downTask;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        public synchronized void setDownloadTaskState(Context context, int state) {
            mTaskState.put(context, state);
        }
        /**
         * Prunes dead contexts, then peeks at the head of the queue without removing it. The
         * worker removes the task only after processing, so while it downloads, hasInTaskList can
         * still find it and new listeners can join.
         */
        public DownloadTask getNextTask(Context context) {
            DownloadTask task = null;
            if (context != null) {
                tidyTaskList();
                synchronized (mTaskList) {
                    List<DownloadTask> downloadTasks = mTaskList.get(context);
                    if (downloadTasks != null && downloadTasks.size() > 0) {
                        task = downloadTasks.get(0);
                    }
                }
            }
            return task;
        }
        /**
         * Drops the task lists of null contexts and finishing activities.
         */
        private void tidyTaskList() {
            synchronized (mTaskList) {
                List<Context> errorCtx = null;
                for (Context ctx : mTaskList.keySet()) {
                    // A finishing Activity loses its whole queue, including tasks not yet started.
                    // Keys are collected first and removed after the loop, because removing during
                    // iteration over keySet would throw ConcurrentModificationException.
                    if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) {
                        if (errorCtx == null) {
                            errorCtx = new ArrayList<Context>();
                        }
                        errorCtx.add(ctx);
                    }
                }
                if (errorCtx != null && errorCtx.size() > 0) {
                    for (Context ctx : errorCtx) {
                        mTaskList.remove(ctx);
                    }
                }
            }
        }

        public void addTask(DownloadTask downloadTask) {

            // A task with a null context is logged and never stored.
            if (downloadTask.context == null) {
                android.util.Log.i("imusic", "asyncDownLoadInList addTask failure context is null");
                return;
            } else {
                synchronized (mTaskList) {
                    List<DownloadTask> taskList = mTaskList.get(downloadTask.context);
                    if (taskList == null) {
                        taskList = new ArrayList<DownloadTask>();
                        taskList.add(downloadTask);
                        mTaskList.put(downloadTask.context, taskList);
                    } else {
                        taskList.add(downloadTask);
                    }
                }
            }
        }

        public void removeTask(DownloadTask downloadTask) {
            // DownloadTask does not override equals, so removal matches this exact instance.
            if (downloadTask != null && downloadTask.context != null && mTaskList != null && mTaskList.get(downloadTask.context) != null) {
                synchronized (mTaskList) {
                    mTaskList.get(downloadTask.context).remove(downloadTask);
                }
            }
        }
    }

    /**
     * Worker that downloads one Context's queue in order, head first, until getNextTask returns
     * null.
     */
    public static class DownloadListThread extends Thread {

        private DownloadTaskManager taskManager;
        private Context context;

        public DownloadListThread(Context context, String name) {
            this.context = context;
            taskManager = DownloadTaskManager.getInstance();
        }

        @Override
        public void run() {
            // Replaces PREPARE, which asyncDownLoadInList set before starting this thread.
            taskManager.setDownloadTaskState(context, DownloadTaskManager.STATE_RUNNING);
            DownloadTask task = taskManager.getNextTask(context);
            while (task != null) {
                HttpClient httpClinet = null;
                InputStream inputStream = null;
                OutputStream output = null;
                File targetFile = null;
                try {
                    httpClinet = new HttpClient();
                    httpClinet.connect(task.strUrl);
                    // Statuses below 0 or from 400 up are rejected, so 0 passes. The task is
                    // removed and the next one fetched before continue, because continue skips the
                    // removal at the end of the loop body.
                    if (httpClinet.getStatusCode() < 0 || httpClinet.getStatusCode() >= 400) {
                        onError(task);
                        taskManager.removeTask(task);
                        task = taskManager.getNextTask(context);
                        continue;
                    }
                    long totalSize = httpClinet.getContentLength();
                    // An existing file is deleted and the same File object is reused. In both
                    // branches the FileOutputStream below opens the path and writes it from the
                    // start.
                    targetFile = new File(task.filePath);
                    if (targetFile.exists())
                        FileUtils.deleteFile(task.filePath);
                    else
                        targetFile = FileUtils.createFile(task.filePath);
                    inputStream = httpClinet.getDataInputStream();
                    output = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[4096];
                    // Counts bytes written; compared with totalSize after the loop.
                    int current = 0;
                    int c = 0;
                    boolean loadContinue = true;
                    while ((c = inputStream.read(buffer)) > 0 && loadContinue) {
                        output.write(buffer, 0, c);
                        current += c;
                        if (task.onProgress(totalSize, current)) {
                            loadContinue = false;
                        }
                    }
                    output.flush();
                    // Closed before the length check so that all bytes are on disk; the finally
                    // block closes it again through FileUtils.
                    output.close();
                    // The byte count must equal the reported content length, or the length must be
                    // unknown and the transfer not stopped, and the file must be non-empty. A
                    // stopped or short transfer therefore goes to onError.
                    if ((current == totalSize || (totalSize < 0 && loadContinue)) && targetFile.exists() && targetFile.length() > 0) {
                        // For example, 10,000 bytes read with a content length of 10,000 succeeds,
                        // while 6,000 of 10,000 goes to onError, which also deletes the file.
                        task.onFinished(targetFile);
                    } else {
                        onError(task);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(task);
                    if (targetFile != null && targetFile.exists()) {
                        targetFile.delete();
                    }
                } catch (Error err) {
                    System.gc();
                    err.printStackTrace();
                    onError(task);
                    if (targetFile != null && targetFile.exists()) {
                        targetFile.delete();
                    }
                } finally {
                    FileUtils.close(output);
                    FileUtils.close(inputStream);
                    if (httpClinet != null) {
                        httpClinet.disconnect();
                    }
                }
                // Runs after every outcome except a rejected status code, which removes its task
                // before continue.
                taskManager.removeTask(task);
                task = taskManager.getNextTask(context);
            }
            // Holds the same monitor that asyncDownLoadInList holds while checking state. It
            // either marks the Context FINISHED or, when a task arrived after the loop's last
            // check, starts a fresh worker.
            synchronized (taskManager) {
                if (taskManager.getNextTask(context) == null) {
                    taskManager.setDownloadTaskState(context, DownloadTaskManager.STATE_FINISHED);
                } else {
                    new DownloadListThread(context, "asyncDownLoadInList").start();
                }
            }
        }

        /**
         * Sends the fixed failure text to every listener of the task, then deletes any file at the
         * task's path.
         */
        private void onError(DownloadTask task) {
            task.onError("下载失败");
            File targetFile = new File(task.filePath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
        }
    }
}
