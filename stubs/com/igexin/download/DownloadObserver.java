// Stand-in for the Getui push SDK's download manager (com.igexin.download), which no registry serves; DownloadService (a project file) needs it: watches the download table.
package com.igexin.download;

import android.database.ContentObserver;

final class DownloadObserver extends ContentObserver {
    private final DownloadService service;

    DownloadObserver(DownloadService service) {
        super(null);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        service.startDispatcher();
    }
}
