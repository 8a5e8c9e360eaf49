// Stand-in for the Getui push SDK's download manager (com.igexin.download), which no registry serves; DownloadService (a project file) needs it: walks the download table and lets the service start, update or drop each entry.
package com.igexin.download;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Under the service lock, an unset pending flag clears service.dispatcher and ends the loop;
 * otherwise pending is cleared and one pass runs, so a flag set again mid-pass causes another
 * pass. A null cursor skips to the next check.
 */
final class DispatcherThread extends Thread {
    private final DownloadService service;

    DispatcherThread(DownloadService service) {
        super("DownloadDispatcher");
        this.service = service;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (service) {
                if (!service.pending) {
                    service.dispatcher = null;
                    return;
                }
                service.pending = false;
                if (service.downloads == null) {
                    service.downloads = new ArrayList();
                }
            }
            boolean online = NetworkHelper.isNetworkAvailable(service);
            boolean roaming = NetworkHelper.isNetworkRoaming(service);
            long now = System.currentTimeMillis();
            Cursor cursor = service.getContentResolver().query(Downloads.CONTENT_URI, null, null, null, "_id");
            if (cursor == null) {
                continue;
            }
            try {
                // 表和列表都按 _id 升序：列表中表里没有的条目删除，同 id 的更新，新的插入
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                int position = 0;
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idColumn);
                    while (position < service.downloads.size() && idAt(position) < id) {
                        service.deleteDownload(position);
                    }
                    if (position < service.downloads.size() && idAt(position) == id) {
                        service.updateDownload(cursor, position, online, roaming, now);
                    } else {
                        service.insertDownload(cursor, position, online, roaming, now);
                    }
                    position++;
                }
                while (position < service.downloads.size()) {
                    service.deleteDownload(position);
                }
            } finally {
                cursor.close();
            }
        }
    }

    private int idAt(int position) {
        return ((DownloadInfo) service.downloads.get(position)).mId;
    }
}
