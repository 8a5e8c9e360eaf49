/*
 * Reads audio entries from the system media store and asks the Android media scanner to index
 * storage, files or folders. getSystemMediaInfo turns external audio rows into MusicInfo objects,
 * and isMediaScannerScanning checks which volume the scanner reports. The scan methods can first
 * add a Handler to a shared static list. On the first such registration, one receiver is
 * registered on the application context. It relays scanner start and finish broadcasts to every
 * listed handler, drops each handler once it gets a finish, and unregisters itself when the list
 * empties.
 */
package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.telmerex.model.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Description: Media管理工具
 */
public final class MediaUtil {

    /**
     * Message codes ("what" values) sent to registered handlers when the scanner starts or
     * finishes.
     */
    public final static int MEDIA_SCANNER_STARTED = 0;
    public final static int MEDIA_SCANNER_FINISHED = 1;

    /**
     * 获取系统Media数据库中所音频信息
     *
     * @param cxt           content
     * @param selection     数据查询条件
     * @param selectionArgs 数据查询条件参数
     * @param sortOrder     排序条件
     * @return 音频信息数组
     */
    public static List<MusicInfo> getSystemMediaInfo(Context cxt, String selection, String selectionArgs[], String sortOrder) {
        List<MusicInfo> infos = new ArrayList<MusicInfo>();
        ContentResolver resolver = cxt.getContentResolver();
        // A null projection returns every column; the caller's selection, arguments and sort order
        // pass straight to the store, and the cursor may be null.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // An empty result or a null cursor yields an empty list, never null.
            if (cursor.moveToFirst()) {
                do {
                    MusicInfo info = new MusicInfo();
                    info.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    info.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    info.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    info.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    info.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Duration is in milliseconds and size in bytes, read as int and long
                    // respectively.
                    info.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    info.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    info.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                    infos.add(info);
                } while (cursor.moveToNext());
            }
        }

        // The cursor is closed only after every row has been copied into the list.
        if (cursor != null) {
            cursor.close();
        }
        return infos;
    }

    /**
     * 判断媒体库是否正在被扫描
     *
     * @param cxt Context
     * @return boolean true：正在扫描,false：非扫描状态
     */
    public static boolean isMediaScannerScanning(Context cxt) {
        boolean result = false;
        // Asks the scanner URI for the volume it is working on; a null cursor leaves the result
        // false.
        Cursor cursor = cxt.getContentResolver().query(MediaStore.getMediaScannerUri(), new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
        if (null != cursor) {
            cursor.moveToFirst();
            // True only when the reported volume is exactly "external"; any other volume counts as
            // not scanning.
            result = "external".equals(cursor.getString(0));
            cursor.close();
        }

        return result;
    }

    /**
     * 扫描媒体库
     *
     * @param cxt :Context
     * @param h   :接收扫描开始和完毕消息的Handler
     */
    public static void scanMedia(Context cxt, Handler h) {
        // The handler is registered before the scan is requested, so a finish broadcast arriving
        // quickly still finds it in the list.
        if (h != null) {
            registScanMediaHandler(cxt, h);
        }
        if (cxt != null) {
            // Asks the system scanner to scan the external storage root. Nothing is scanned when
            // cxt is null, but h is still registered.
            MediaScannerConnection.scanFile(cxt, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
        }
    }

    /**
     * 扫描给定的文件到系统MediaDB
     *
     * @param cxt      context
     * @param filePath 文件路径
     * @param mimeType mimeType
     */
    public static void scanMeidaToSystemDB(Context cxt, String filePath, String mimeType) {
        // A null context makes this a no-op.
        if (cxt != null) {
            MediaScanner ms = new MediaScanner(cxt);
            ms.scanFile(filePath, mimeType);
        }
    }

    /**
     * Shared by all scan methods; the receiver removes each handler after delivering its finish
     * message, so a handler gets one finish per registration.
     */
    private static List<Handler> scanMediaHandlerList = new ArrayList();

    /**
     * Keeps at most one receiver registered; it is reset when the list empties, so the next
     * registration registers a fresh receiver.
     */
    private static boolean isRegistScanMediaHandler = false;

    /**
     * 注册媒体扫描回调
     *
     * @param cxt context
     * @param h   handler
     */
    private static synchronized void registScanMediaHandler(Context cxt, Handler h) {
        // Duplicates are not filtered: a handler added twice gets two messages per broadcast until
        // both entries are removed.
        scanMediaHandlerList.add(h);
        if (!isRegistScanMediaHandler) {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_SCANNER_STARTED");
            intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
            // Scanner broadcasts carry file URIs, and a filter without a data scheme would not
            // match intents that carry data.
            intentFilter.addDataScheme("file");
            BroadcastReceiver scanMediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!scanMediaHandlerList.isEmpty()) {
                        String action = intent.getAction();
                        Iterator<Handler> its = scanMediaHandlerList.iterator();
                        while (its.hasNext()) {
                            Handler handler = its.next();
                            // A start message leaves the handler in the list so it can still
                            // receive the finish.
                            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                                handler.sendEmptyMessage(MEDIA_SCANNER_STARTED);
                            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                                handler.sendEmptyMessage(MEDIA_SCANNER_FINISHED);
                                // Removal goes through the iterator so the loop does not fail with
                                // a concurrent modification while walking the list.
                                its.remove();
                                if (scanMediaHandlerList.isEmpty()) {
                                    // The last handler's finish unregisters the receiver from the
                                    // application context, matching the context it was registered
                                    // on.
                                    context.getApplicationContext().unregisterReceiver(this);
                                    isRegistScanMediaHandler = false;
                                }
                            }
                        }
                    }
                }

            };
            // With a null context the handler is still listed but no receiver exists and the flag
            // stays false, so a later call with a context registers one.
            if (cxt != null) {
                cxt.getApplicationContext().registerReceiver(scanMediaReceiver, intentFilter);
                isRegistScanMediaHandler = true;
            }
        }
    }

    /**
     * 扫描指定路径的文件到媒体库
     *
     * @param cxt      context
     * @param filePath 扫描文件的文件路径
     * @param h        handler
     */
    public static void scanMediaFile(Context cxt, String filePath, Handler h) {
        if (h != null) {
            registScanMediaHandler(cxt, h);
        }
        File file = new File(filePath);
        // Only an existing regular file is broadcast; for a directory or missing path the handler
        // stays registered without a scan being requested.
        if (file.isFile() && file.exists()) {
            cxt.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        }
    }

    /**
     * 扫描指定文件夹路径的文件到媒体库
     *
     * @param cxt        context
     * @param folderPath 系列扫描文件的文件夹路径路径
     * @param h          Handler
     */
    public static void scanMediaFolder(Context cxt, String folderPath, Handler h) {
        if (h != null) {
            registScanMediaHandler(cxt, h);
        }
        // No completion callback is passed, so completion is only reported through the registered
        // handler's broadcast messages.
        MediaScannerConnection.scanFile(cxt, new String[]{folderPath}, null, null);
    }

    /**
     * <p>
     * Description: Media音频文件
     */
    public static class MusicInfo {
        public int id; // 标识
        public String name; // 标题
        public String artist; // 作者
        public String album; // 专辑
        public String path;// 文件路径
        public int duration;// 内容时长,ms
        public long size;// 文件大小,bytes
        public String mimeType;
    }
}
