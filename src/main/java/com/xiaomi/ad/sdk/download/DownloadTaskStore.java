/*
 * Keeps pending download tasks in two in-memory maps, one keyed by DownloadManager id and one by
 * package name. The id mapping is also written to SharedPreferences so it survives a restart. The
 * constructor starts TaskRestoreRunnable on a new thread, which re-adds saved, still-active
 * downloads through addTask. Until that thread finishes, lookups made right after construction can
 * miss those tasks.
 */
package com.xiaomi.ad.sdk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.ad.framework.core.utils.ContextUtils;
import com.xiaomi.ad.sdk.download.DownloadInstallService.DownloadTask;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskStore {

    private static final String PREFS_NAME = "DownloadInstallTaskStore";

    /**
     * The maps are concurrent because the restore thread writes to them while broadcast callbacks
     * read and remove entries.
     */
    private ConcurrentHashMap<Long, DownloadTask> idTasks = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, DownloadTask> packageTasks = new ConcurrentHashMap<>();

    private Context context;
    SharedPreferences prefs;
    DownloadManager downloadManager;
    private Runnable restoreRunnable = new TaskRestoreRunnable(this);

    public DownloadTaskStore(Context context) {
        this.context = ContextUtils.getAppContext(context);
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        downloadManager = (DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);

        restore();
    }

    public void restore() {
        new Thread(restoreRunnable).start();
    }

    public void addTask(long downloadId, DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.packageName)) {
            return;
        }

        // The preference key is the id as decimal text; for example, id 42 is stored under "42"
        // with the task's JSON as its value.
        prefs.edit().putString(downloadId + "", task.toJson()).apply();
        this.idTasks.put(downloadId, task);
        this.packageTasks.put(task.packageName, task);
    }

    public void removeById(long downloadId) {
        if (idTasks.containsKey(downloadId)) {
            // remove task in memory
            this.idTasks.remove(downloadId);

            // remove task in file
            prefs.edit().remove(downloadId + "").apply();
        }
    }

    /**
     * Only the package map changes here; the id entry and its saved preference are dropped by
     * removeById.
     */
    public void removeByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (this.packageTasks.containsKey(packageName)) {
            this.packageTasks.remove(packageName);
        }
    }

    public DownloadTask getTaskById(long downloadId) {
        return this.idTasks.get(downloadId);
    }

    public DownloadTask getTaskByPackage(String packageName) {
        return TextUtils.isEmpty(packageName) ? null : this.packageTasks.get(packageName);
    }
}
