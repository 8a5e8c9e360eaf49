/*
 * Keeps an in-memory list of DownloadInfo objects in step with rows of the Downloads content
 * provider, and starts a DownloadThread for a row once network, readiness and a running-count
 * limit allow it. onCreate registers a DownloadObserver on the provider URI, and onStart calls
 * startDispatcher, which sets the pending flag and creates the one DispatcherThread.
 * insertDownload, updateDownload and deleteDownload address the shared downloads list by position,
 * and the first two read the cursor's current row. A position and the cursor row passed with it
 * must therefore describe the same download. Status changes are written back to the provider row
 * by its _id.
 */
package com.igexin.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Runs the downloads stored in the Downloads provider.
 */
public class DownloadService extends Service {

  static boolean started = false;

  private DownloadObserver observer;

  /**
   * Null until the first startDispatcher call; startDispatcher creates a thread only while this is
   * null.
   */
  DispatcherThread dispatcher;
  DownloadMonitor monitor;
  /**
   * Raw list of DownloadInfo, addressed by the positions passed to insert, update and delete;
   * every get is cast back to DownloadInfo.
   */
  ArrayList downloads;
  /**
   * Held as Object and used only through reflection on a scanFile(String, String) method; onCreate
   * sets it to null, so scanMediaFile returns false until something assigns it.
   */
  Object mediaScanner;

  /**
   * Set under the service lock on every start request, even when the dispatcher thread already
   * exists.
   */
  boolean pending;
  boolean scanReady;

  CharArrayBuffer cursorBuffer;
  CharArrayBuffer dataBuffer;

  /**
   * Returns -1 for a completed download, 0 when it may run now, or the time left until
   * restartTime(); now is an index into downloads. Only status 193 with at least one failure can
   * wait: restartTime 5000 and currentTime 3000 give 2000, while restartTime 2500 gives 0.
   */
  private long computeRetryDelay(int now, long currentTime) {
    long j = -1;
    DownloadInfo downloadInfo = (DownloadInfo) downloads.get(now);
    if (!Downloads.isStatusCompleted(downloadInfo.mStatus)) {
      if (downloadInfo.mStatus != 193) {
        j = 0;
      } else if (downloadInfo.mNumFailed == 0) {
        j = 0;
      } else {
        long restartTime = downloadInfo.restartTime();
        j = restartTime <= currentTime ? 0 : restartTime - currentTime;
      }
    }
    return j;
  }

  // Keeps the cached string when the cursor holds the same characters.
  private String getColumnString(String old, Cursor cursor, String column) {
    int index = cursor.getColumnIndexOrThrow(column);
    // With no cached value there is nothing to compare, so the column is read directly.
    if (old == null) {
      old = cursor.getString(index);
    } else {
      if (cursorBuffer == null) {
        cursorBuffer = new CharArrayBuffer(128);
      }
      cursor.copyStringToBuffer(index, cursorBuffer);
      int length = cursorBuffer.sizeCopied;
      // Characters are compared only when the lengths match; a length change falls through to a
      // fresh getString.
      if (length == old.length()) {
        if (dataBuffer == null || dataBuffer.sizeCopied < length) {
          dataBuffer = new CharArrayBuffer(length);
        }
        char[] oldChars = dataBuffer.data;
        char[] newChars = cursorBuffer.data;
        old.getChars(0, length, oldChars, 0);
        // Scans from the last character backwards and builds a new String from the cursor
        // characters at the first mismatch; old "abc" against "abd" differs at k = 2.
        for (int k = length - 1; k >= 0; k--) {
          if (oldChars[k] != newChars[k]) {
            old = new String(newChars, 0, length);
            return old;
          }
        }
        return old;
      }
      old = cursor.getString(index);
    }
    return old;
  }

  /**
   * The lock makes the null check and the creation one step, so two concurrent start requests
   * cannot start two dispatcher threads.
   */
  final void startDispatcher() {
    synchronized (this) {
      this.pending = true;
      if (this.dispatcher == null) {
        this.dispatcher = new DispatcherThread(this);
        this.dispatcher.start();
      }
    }
  }

  /**
   * Builds a DownloadInfo from the cursor's current row and inserts it at position before any
   * check. Rows that cannot start yet are therefore still kept in downloads.
   */
  final void insertDownload(Cursor cursor, int position, boolean isOnline, boolean isRoaming, long now) {
    int status = cursor.getColumnIndexOrThrow("status");
    int numfailed = cursor.getColumnIndexOrThrow("numfailed");
    // The method column packs two values: the low 28 bits become the retry-after value and the
    // bits above become the redirect count, so (2 << 28) | 30 yields 30 and 2.
    int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
    DownloadInfo downloadInfo = new DownloadInfo(
        cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("uri")),
        cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1,
        cursor.getString(cursor.getColumnIndexOrThrow("hint")),
        cursor.getString(cursor.getColumnIndexOrThrow("_data")),
        cursor.getString(cursor.getColumnIndexOrThrow("mimetype")),
        cursor.getInt(cursor.getColumnIndexOrThrow("destination")),
        cursor.getInt(cursor.getColumnIndexOrThrow("visibility")),
        cursor.getInt(cursor.getColumnIndexOrThrow("control")),
        cursor.getInt(status), cursor.getInt(numfailed), method & 0xfffffff,
        method >> 28, cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")),
        cursor.getLong(cursor.getColumnIndexOrThrow("createmod")),
        cursor.getString(cursor.getColumnIndexOrThrow("extras")),
        cursor.getString(cursor.getColumnIndexOrThrow("cookiedata")),
        cursor.getString(cursor.getColumnIndexOrThrow("useragent")),
        cursor.getString(cursor.getColumnIndexOrThrow("referer")),
        cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")),
        cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")),
        cursor.getString(cursor.getColumnIndexOrThrow("etag")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_1")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_2")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_3")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_4")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_5")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_6")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_7")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_8")),
        cursor.getString(cursor.getColumnIndexOrThrow("data_9")),
        cursor.getLong(cursor.getColumnIndexOrThrow("data_10")),
        cursor.getInt(cursor.getColumnIndexOrThrow("iswebicon")),
        cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1);
    this.downloads.add(position, downloadInfo);
    // Stops when the network is not usable for this download, or when mData9 is "wifi" and Wi-Fi
    // is not connected; the stored status stays unchanged.
    if (!downloadInfo.canUseNetwork(isOnline, isRoaming) || ("wifi".equals(downloadInfo.mData9)
        && !NetworkHelper.isWifiConnected(this))) {
      return;
    }
    if (!downloadInfo.isReadyToStart(now)) {
      return;
    }
    // At or above SdkDownLoader.maxDownloadCount running rows, the row gets status 190 instead of
    // a thread; the provider is written only when the status actually changes.
    if (!isBelowLimit(SdkDownLoader.maxDownloadCount)) {
      if (downloadInfo.mStatus != 190) {
        downloadInfo.mStatus = 190;
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(downloadInfo.mStatus));
        getContentResolver().update(
            ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadInfo.mId), values,
            (String) null,
            (String[]) null);
      }
    } else if (!downloadInfo.mHasActiveThread) {
      // The mHasActiveThread check keeps a second thread from starting for the same info; the
      // running status is stored before the thread starts.
      if (downloadInfo.mStatus != Downloads.STATUS_RUNNING) {
        downloadInfo.mStatus = Downloads.STATUS_RUNNING;
        ContentValues values2 = new ContentValues();
        values2.put("status", Integer.valueOf(downloadInfo.mStatus));
        getContentResolver().update(
            ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadInfo.mId), values2,
            (String) null,
            (String[]) null);
      }
      DownloadThread downloadThread = new DownloadThread(this, downloadInfo);
      // Set before start() so the flag is already true when the new thread begins.
      downloadInfo.mHasActiveThread = true;
      downloadThread.start();
      downloadInfo.mNotice = false;
    }
  }

  /**
   * Counts provider rows whose status is 192 and compares that count with limit; a null cursor
   * yields false and blocks new threads. With limit 3 and two matching rows the result is true.
   */
  private boolean isBelowLimit(int limit) {
    boolean result = false;
    Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, new String[]{"_id"},
        "status == '192'", null, null);
    if (cursor != null) {
      result = cursor.getCount() < limit;
      cursor.close();
    }
    return result;
  }

  /**
   * Reflectively asks mediaScanner to scan the download's file name and MIME type. On success it
   * sets mMediaScanned and, for a non-null query, writes scanned = 1 to the row the cursor
   * currently points at. A null scanner or any exception yields false.
   */
  private boolean scanMediaFile(Cursor query, int location) {
    DownloadInfo downloadInfo = (DownloadInfo) this.downloads.get(location);
    synchronized (this) {
      if (mediaScanner != null) {
        try {
          mediaScanner.getClass().getMethod("scanFile", new Class[]{String.class, String.class}).invoke(mediaScanner, new Object[]{downloadInfo.mFileName, downloadInfo.mMimeType});
          downloadInfo.mMediaScanned = true;
          if (query != null) {
            ContentValues values = new ContentValues();
            values.put("scanned", Integer.valueOf(1));
            getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, query.getLong(query.getColumnIndexOrThrow("_id"))), values, (String) null, (String[]) null);
          }
          return true;
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e2) {
        } catch (IllegalArgumentException e3) {
        } catch (IllegalAccessException e4) {
        } catch (InvocationTargetException e5) {
        } catch (Exception e6) {
        }
      }
      return false;
    }
  }

  /**
   * Returns true for every MIME type, so needsMediaScan, which needs false here, returns false for
   * every download.
   */
  private boolean isScannable(String mimeType) {
    return true;
  }

  /**
   * A running download only gets status 490 in memory and keeps its file. Otherwise the file is
   * deleted when the destination is non-zero and a file name is set. The entry is removed in both
   * cases, so later positions shift down by one.
   */
  final void deleteDownload(int location) {
    DownloadInfo downloadInfo = (DownloadInfo) downloads.get(location);
    if (downloadInfo.mStatus == Downloads.STATUS_RUNNING) {
      downloadInfo.mStatus = 490;
    } else if (!(downloadInfo.mDestination == 0 || downloadInfo.mFileName == null)) {
      new File(downloadInfo.mFileName).delete();
    }
    downloads.remove(location);
  }

  /**
   * Refreshes the info at location from the cursor's current row, reusing cached strings through
   * getColumnString. It then applies the same start gating as insertDownload, but tests
   * isReadyToRestart.
   */
  final void updateDownload(Cursor cursor, int location, boolean isOnline, boolean isRoaming, long now) {
    DownloadInfo downloadInfo = (DownloadInfo) downloads.get(location);
    int status = cursor.getColumnIndexOrThrow("status");
    int numfailed = cursor.getColumnIndexOrThrow("numfailed");
    downloadInfo.mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    downloadInfo.mUri = getColumnString(downloadInfo.mUri, cursor, "uri");
    downloadInfo.mNoIntegrity = cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1;
    downloadInfo.mHint = getColumnString(downloadInfo.mHint, cursor, "hint");
    downloadInfo.mFileName = getColumnString(downloadInfo.mFileName, cursor, "_data");
    downloadInfo.mMimeType = getColumnString(downloadInfo.mMimeType, cursor, "mimetype");
    downloadInfo.mDestination = cursor.getInt(cursor.getColumnIndexOrThrow("destination"));
    downloadInfo.mVisibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
    // mControl alone is assigned while holding the DownloadInfo's monitor.
    synchronized (downloadInfo) {
      downloadInfo.mControl = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
    }
    downloadInfo.mStatus = cursor.getInt(status);
    downloadInfo.mNumFailed = cursor.getInt(numfailed);
    int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
    downloadInfo.mRetryAfter = method & 0xfffffff;
    downloadInfo.mRedirectCount = method >> 28;
    downloadInfo.mLastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
    downloadInfo.mCreateMod = cursor.getLong(cursor.getColumnIndexOrThrow("createmod"));
    downloadInfo.mCookies = getColumnString(downloadInfo.mCookies, cursor, "cookiedata");
    downloadInfo.mExtras = getColumnString(downloadInfo.mExtras, cursor, "extras");
    downloadInfo.mUserAgent = getColumnString(downloadInfo.mUserAgent, cursor, "useragent");
    downloadInfo.mReferer = getColumnString(downloadInfo.mReferer, cursor, "referer");
    downloadInfo.mTotalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
    downloadInfo.mCurrentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
    downloadInfo.mETag = getColumnString(downloadInfo.mETag, cursor, "etag");
    if (!downloadInfo.canUseNetwork(isOnline, isRoaming) || ("wifi".equals(downloadInfo.mData9)
        && !NetworkHelper.isWifiConnected(this))) {
      return;
    }
    if (!downloadInfo.isReadyToRestart(now)) {
      return;
    }
    if (!isBelowLimit(SdkDownLoader.maxDownloadCount)) {
      if (downloadInfo.mStatus != 190) {
        downloadInfo.mStatus = 190;
        ContentValues val = new ContentValues();
        val.put("status", Integer.valueOf(downloadInfo.mStatus));
        getContentResolver().update(
            ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadInfo.mId), val,
            (String) null,
            (String[]) null);
      }
    } else if (!downloadInfo.mHasActiveThread) {
      // Unlike insertDownload, the running status is written to the provider even when it already
      // has that value.
      downloadInfo.mStatus = Downloads.STATUS_RUNNING;
      ContentValues val2 = new ContentValues();
      val2.put("status", Integer.valueOf(downloadInfo.mStatus));
      getContentResolver().update(
          ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadInfo.mId), val2,
          (String) null,
          (String[]) null);
      DownloadThread downloadThread = new DownloadThread(this, downloadInfo);
      downloadInfo.mHasActiveThread = true;
      downloadThread.start();
      downloadInfo.mNotice = false;
    }

  }

  final boolean hasMediaScanner() {
    return mediaScanner != null;
  }

  final boolean hasCompletionNotice(int location) {
    return ((DownloadInfo) downloads.get(location)).hasCompletionNotification();
  }

  /**
   * True only for an unscanned download with destination 0, a successful status and a MIME type
   * that isScannable rejects.
   */
  final boolean needsMediaScan(int location) {
    DownloadInfo downloadInfo = (DownloadInfo) downloads.get(location);
    return !downloadInfo.mMediaScanned && downloadInfo.mDestination == 0 && Downloads.isStatusSuccess(downloadInfo.mStatus) && !isScannable(downloadInfo.mMimeType);
  }

  /**
   * Binding throws, so clients can only start the service.
   */
  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
  }

  /**
   * Creates the list through a reflective Lists.newArrayList call, falling back to a plain
   * ArrayList when that call fails. The observer is registered with descendants enabled, so
   * changes to single row URIs under CONTENT_URI are reported as well.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    try {
      downloads = (ArrayList) Class
          .forName("com.google.android.collect.Lists").getMethod("newArrayList",
              new Class[0])
          .invoke(null, new Object[0]);
    } catch (ClassNotFoundException e) {
    } catch (SecurityException e2) {
    } catch (NoSuchMethodException e3) {
    } catch (IllegalArgumentException e4) {
    } catch (IllegalAccessException e5) {
    } catch (InvocationTargetException e6) {
    }
    if (downloads == null) {
      downloads = new ArrayList();
    }
    observer = new DownloadObserver(this);
    getContentResolver()
        .registerContentObserver(Downloads.CONTENT_URI, true, this.observer);
    mediaScanner = null;
    scanReady = false;
    monitor = new DownloadMonitor(this);
  }

  /**
   * Unregisters the observer from onCreate so the provider stops reporting changes to a destroyed
   * service.
   */
  @Override
  public void onDestroy() {
    getContentResolver().unregisterContentObserver(this.observer);
    super.onDestroy();
  }

  /**
   * Each start request sets pending again through startDispatcher.
   */
  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    startDispatcher();
  }
}
