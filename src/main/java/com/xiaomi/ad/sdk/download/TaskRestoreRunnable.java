/*
 * Rebuilds DownloadTaskStore after a restart. It reads every saved id-to-JSON entry, clears the
 * preferences and asks DownloadManager for the status of those ids. It then re-adds through
 * addTask only the downloads that are neither failed nor successful. Because addTask writes
 * entries back, the preferences end up holding just the still-active downloads.
 */
package com.xiaomi.ad.sdk.download;

import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.sdk.download.DownloadInstallService.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class TaskRestoreRunnable implements Runnable {

    final DownloadTaskStore store;

    TaskRestoreRunnable(DownloadTaskStore store) {
        this.store = store;
    }

    @Override
    public void run() {

        try {
            Map<String, ?> all = store.prefs.getAll();
            if (all == null) {
                return;
            }

            ArrayList<String> downloadIdList = new ArrayList<>();
            HashMap<String, DownloadTask> tasks = new HashMap<>();

            for (Map.Entry<String, ?> entry : all.entrySet()) {
                String downloadId = entry.getKey();
                // Each value must be a JSON string; a non-string or malformed value throws, and
                // the outer catch aborts the whole restore.
                DownloadTask task = new DownloadTask(new JSONObject((String)entry.getValue()));
                if (!TextUtils.isEmpty(downloadId) && task != null) {
                    downloadIdList.add(downloadId);
                    tasks.put(downloadId, task);
                }
            }

            // Every saved key is cleared before anything is re-added, so finished and failed
            // downloads leave storage for good.
            SharedPreferences.Editor editor = store.prefs.edit();
            for (String downloadId : all.keySet()) {
                editor.remove(downloadId);
            }
            editor.apply();

            if (downloadIdList.size() > 0) {

                long ids[] = new long[downloadIdList.size()];
                for (int i = 0; i < downloadIdList.size(); i++) {
                    try {
                        ids[i] = Long.valueOf(downloadIdList.get(i));
                    } catch (Exception e) {
                        // A non-numeric key becomes 0 in the filter; for example, keys "17" and
                        // "abc" give ids 17 and 0.
                        ids[i] = 0;
                    }
                }

                Cursor cursor = null;
                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // A single query covers all the ids, and ids that DownloadManager no longer
                    // knows return no row, so their tasks are not restored.
                    query.setFilterById(ids);
                    cursor = store.downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        do {

                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // Only pending, running or paused downloads get past this check;
                            // terminal states move straight to the next row.
                            if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL) {
                                continue;
                            }

                            Long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                            if (downloadId != null) {
                                // The row id is turned back into decimal text so it matches the
                                // preference key that the parsed task was filed under.
                                DownloadTask task = tasks.get(downloadId.toString());
                                if (task != null && !TextUtils.isEmpty(task.packageName)) {
                                    store.addTask(downloadId, task);
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    AdLogger.error("DownloadInstallTaskStore", "Query Download Manager", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            AdLogger.error("DownloadInstallTaskStore", "Restore Download Manager", e);
        }
    }
}
