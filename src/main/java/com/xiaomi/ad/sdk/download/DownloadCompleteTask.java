/*
 * Runs on its own thread after a download finishes. It looks the download up by id in
 * DownloadManager and, when it succeeded, hands the local file path to ApkInstaller. It uses the
 * manager and context of the owning DownloadInstallService, and the finally block closes the
 * cursor even when the query or the install throws.
 */
package com.xiaomi.ad.sdk.download;

import android.app.DownloadManager;
import android.database.Cursor;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.common.core.utils.ApkInstaller;

class DownloadCompleteTask implements Runnable {

    final long downloadId;
    final DownloadInstallService service;

    DownloadCompleteTask(DownloadInstallService service, long downloadId) {
        this.service = service;
        this.downloadId = downloadId;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(this.downloadId);
            cursor = service.downloadManager.query(query);

            // An unknown id gives an empty cursor, and pending, paused or failed downloads fail
            // the status check, so neither case installs anything.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                    ApkInstaller installer = new ApkInstaller();
                    installer.install(service.context, filePath);
                }
            }
        } catch (Exception e) {
            AdLogger.error("DownloadInstallService", "handleDownloadComplete", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
