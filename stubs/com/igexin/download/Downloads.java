// Stand-in for the Getui push SDK's download manager (com.igexin.download), which no registry serves; DownloadService (a project file) needs it: the download table's address and status codes.
package com.igexin.download;

import android.net.Uri;

final class Downloads {
    /** 个推 SDK 的下载表；本构建没有注册这个 provider，查询它得到 null */
    static final Uri CONTENT_URI = Uri.parse("content://com.igexin.download/download");

    static final int STATUS_PENDING = 190;
    static final int STATUS_RUNNING = 192;
    static final int STATUS_RETRY = 193;
    static final int STATUS_SUCCESS = 200;
    static final int STATUS_UNKNOWN_ERROR = 491;

    static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    /** 成功或失败（4xx/5xx）都算结束 */
    static boolean isStatusCompleted(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }
}
