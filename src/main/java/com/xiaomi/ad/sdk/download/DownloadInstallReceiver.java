/*
 * Forwards two system broadcasts to DownloadInstallService: a finished DownloadManager download,
 * passed on with its id, and a newly added package, passed on with its name. register subscribes
 * this one receiver instance under two filters, and unregister removes it from both.
 */
package com.xiaomi.ad.sdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.ad.framework.core.utils.AdLogger;

public class DownloadInstallReceiver extends BroadcastReceiver {

    public static final String TAG = "DownloadInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            AdLogger.debug(TAG, "onReceive : " + intent.getAction());
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // A missing id extra becomes -1, which the service looks up like any other id;
                // with no task stored under it, nothing happens.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadInstallService.getInstance(context).onDownloadComplete(downloadId);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // The package name is the scheme-specific part of the package: data URI; an intent
                // without data throws here and lands in the catch below.
                String packageName = intent.getData().getSchemeSpecificPart();
                DownloadInstallService.getInstance(context).onPackageInstalled(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(Context context) {
        try {
            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(this, downloadFilter);

            IntentFilter installFilter = new IntentFilter();
            installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match no ACTION_PACKAGE_ADDED intents.
            installFilter.addDataScheme("package");
            context.registerReceiver(this, installFilter);
        } catch (Exception e) {
            AdLogger.error(TAG, "register", e);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

}
