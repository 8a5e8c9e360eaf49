// Stand-in for the Getui push SDK's download manager (com.igexin.download), which no registry serves; DownloadService (a project file) needs it: one row of the download table.
package com.igexin.download;

/**
 * Holds one download's columns. restartTime adds mRetryAfter to mLastMod if it is positive, else
 * 30 s doubled for each failure after the first, at most 2^8 times, so three failures wait 120 s.
 * Paused rows don't start; status 0, pending and running ones do, and retry ones start when due;
 * isReadyToRestart skips running ones.
 */
final class DownloadInfo {
    /** mControl：暂停 */
    static final int CONTROL_PAUSED = 1;
    /** mVisibility：完成后通知 */
    static final int VISIBILITY_NOTIFY_COMPLETED = 1;
    private static final long RETRY_BASE_MS = 30 * 1000L;

    int mId;
    String mUri;
    boolean mNoIntegrity;
    String mHint;
    String mFileName;
    String mMimeType;
    int mDestination;
    int mVisibility;
    int mControl;
    int mStatus;
    int mNumFailed;
    int mRetryAfter;
    int mRedirectCount;
    long mLastMod;
    long mCreateMod;
    String mExtras;
    String mCookies;
    String mUserAgent;
    String mReferer;
    int mTotalBytes;
    int mCurrentBytes;
    String mETag;
    /** "wifi" 表示只在 Wi-Fi 下下载 */
    String mData9;
    boolean mMediaScanned;
    volatile boolean mHasActiveThread;
    boolean mNotice;

    DownloadInfo(int id, String uri, boolean noIntegrity, String hint, String fileName, String mimeType,
                 int destination, int visibility, int control, int status, int numFailed, int retryAfter,
                 int redirectCount, long lastMod, long createMod, String extras, String cookies, String userAgent,
                 String referer, int totalBytes, int currentBytes, String etag, String data1, String data2,
                 String data3, String data4, String data5, String data6, String data7, String data8,
                 String data9, long data10, int isWebIcon, boolean mediaScanned) {
        mId = id;
        mUri = uri;
        mNoIntegrity = noIntegrity;
        mHint = hint;
        mFileName = fileName;
        mMimeType = mimeType;
        mDestination = destination;
        mVisibility = visibility;
        mControl = control;
        mStatus = status;
        mNumFailed = numFailed;
        mRetryAfter = retryAfter;
        mRedirectCount = redirectCount;
        mLastMod = lastMod;
        mCreateMod = createMod;
        mExtras = extras;
        mCookies = cookies;
        mUserAgent = userAgent;
        mReferer = referer;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mETag = etag;
        mData9 = data9;
        mMediaScanned = mediaScanned;
    }

    /** 下次重试的时间：服务端给了 retry-after（毫秒）就用它，否则按失败次数成倍退避 */
    long restartTime() {
        return mLastMod + (mRetryAfter > 0 ? mRetryAfter : RETRY_BASE_MS << Math.min(Math.max(mNumFailed - 1, 0), 8));
    }

    boolean hasCompletionNotification() {
        return Downloads.isStatusCompleted(mStatus) && mVisibility == VISIBILITY_NOTIFY_COMPLETED;
    }

    boolean canUseNetwork(boolean available, boolean roaming) {
        return available;
    }

    /** 新读到的一行：待下载、进行中（上次进程未完成）或到了重试时间 */
    boolean isReadyToStart(long now) {
        if (mControl == CONTROL_PAUSED) {
            return false;
        }
        switch (mStatus) {
            case 0:
            case Downloads.STATUS_PENDING:
            case Downloads.STATUS_RUNNING:
                return true;
            case Downloads.STATUS_RETRY:
                return mNumFailed == 0 || restartTime() <= now;
            default:
                return false;
        }
    }

    /** 已有的一行：进行中的不再启动 */
    boolean isReadyToRestart(long now) {
        return mStatus != Downloads.STATUS_RUNNING && isReadyToStart(now);
    }
}
