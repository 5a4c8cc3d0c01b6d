/*
 * Queues a download task holding the package name and ad key with DownloadInstallService each time
 * register is called.
 */
package com.xiaomi.ad.install;

import android.content.Context;

import com.xiaomi.ad.sdk.download.DownloadInstallService;

public class AppInstallTracker {
    private String adKey;
    private Context appContext;
    private String packageName;

    public AppInstallTracker(Context context, String adKey, String packageName) {
        // Only the application context is kept, not the one passed in.
        this.appContext = context.getApplicationContext();
        this.packageName = packageName;
        this.adKey = adKey;
    }

    public void register() {
        DownloadInstallService.getInstance(this.appContext).enqueueDownload(new DownloadInstallService.DownloadTask(this.packageName, this.adKey));
    }
}
