// Stand-in for the Getui push SDK's download manager (com.igexin.download), which no registry serves; DownloadService (a project file) needs it: download settings.
package com.igexin.download;

final class SdkDownLoader {
    /** 同时进行的下载数上限 */
    static int maxDownloadCount = 3;
}
