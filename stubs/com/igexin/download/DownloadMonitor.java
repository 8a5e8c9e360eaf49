// Stand-in for the Getui push SDK's download manager (com.igexin.download), which no registry serves; DownloadService (a project file) needs it: keeps the service the downloads report to.
package com.igexin.download;

final class DownloadMonitor {
    final DownloadService service;

    DownloadMonitor(DownloadService service) {
        this.service = service;
    }
}
