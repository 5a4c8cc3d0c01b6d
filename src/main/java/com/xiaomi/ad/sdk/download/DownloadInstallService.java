/*
 * Downloads APKs through the system DownloadManager and tracks each one until its package is
 * installed. enqueueDownload stores the task under its download id. DownloadInstallReceiver then
 * calls onDownloadComplete, which drops the id entry, broadcasts ACTION_DOWNLOAD_COMPLETED and
 * starts a DownloadCompleteTask thread. The receiver later calls onPackageInstalled, which drops
 * the package entry and broadcasts ACTION_INSTALL_COMPLETED.
 */
package com.xiaomi.ad.sdk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.ad.common.core.AppUtils;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.framework.core.utils.ContextUtils;

import org.json.JSONObject;

public class DownloadInstallService {

    private static final String TAG = "DownloadInstallService";

    public static String ACTION_DOWNLOAD_COMPLETED = "com.xiaomi.ad.intent.action.DOWNLOAD_COMPLETED";
    public static String ACTION_INSTALL_COMPLETED = "com.xiaomi.ad.intent.action.INSTALL_COMPLETED";

    public static String EXTRA_PACKAGE_NAME = "extra_package_name";

    private DownloadTaskStore taskStore;
    DownloadManager downloadManager;
    Context context;

    private String downloadDir;

    private static DownloadInstallService instance;

    /**
     * The first call creates the instance; later calls ignore their context argument.
     */
    public static DownloadInstallService getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadInstallService(context);
        }
        return  instance;
    }

    /**
     * Construction registers the broadcast receiver and builds the store, whose constructor starts
     * a background restore of saved tasks.
     */
    private DownloadInstallService(Context context) {
        this.context = ContextUtils.getAppContext(context);
        this.downloadDir = AppUtils.getDownloadDir(this.context);
        downloadManager = (DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        new DownloadInstallReceiver().register(this.context);
        taskStore = new DownloadTaskStore(this.context);
    }

    public void enqueueDownload(DownloadTask task) {
        try {
            // Tasks without a package name or URL are dropped, because the package name names the
            // saved file and keys the store.
            if (TextUtils.isEmpty(task.packageName) || TextUtils.isEmpty(task.url)) {
                return;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.url));
            // For example, package com.example.app is saved as com.example.app.apk in the public
            // external directory named by downloadDir.
            request.setDestinationInExternalPublicDir(downloadDir, task.packageName + ".apk");

            long downloadId = downloadManager.enqueue(request);
            // The id returned by enqueue is the one DownloadManager later puts in its completion
            // broadcast, which is how onDownloadComplete finds this task.
            taskStore.addTask(downloadId, task);
        } catch (Exception e) {
            AdLogger.error(TAG, "enqueue", e);
        }
    }

    public void onDownloadComplete(long downloadId) {

        DownloadTask task = taskStore.getTaskById(downloadId);
        // Completions for ids that are not in the store return null here and are ignored.
        if (task != null) {
            taskStore.removeById(downloadId);
            broadcastPackage(ACTION_DOWNLOAD_COMPLETED, task.packageName);

            if (canInstall()) {
                // do nothing
            } else {
                new Thread(new DownloadCompleteTask(this, downloadId)).start();
            }
        }
    }

    public void onPackageInstalled(String packageName) {
        try {
            // The package entry outlives download completion, so a later install of that package
            // is matched here, while unrelated installs find no task.
            DownloadTask task = taskStore.getTaskByPackage(packageName);
            if (task != null) {
                taskStore.removeByPackage(packageName);
                broadcastPackage(ACTION_INSTALL_COMPLETED, packageName);
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "handleInstallComplete", e);
        }
    }

    private void broadcastPackage(String action, String packageName) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.sendBroadcast(intent);
    }

    private boolean canInstall() {
        return false;
    }

    /**
     * Record of one download, holding the APK URL and its package name, stored as JSON under the
     * keys url and package.
     */
    public static class DownloadTask {

        public String url;
        public String packageName;

        public DownloadTask(String packageName, String url) {
            this.url = url;
            this.packageName = packageName;
        }

        /**
         * A missing key leaves its field null after the stack trace is printed, and
         * enqueueDownload and addTask then reject the task as empty.
         */
        public DownloadTask(JSONObject json) {
            try {
                this.url = json.getString("url");
                this.packageName = json.getString("package");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("package", packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json.toString();
        }

    }

}
