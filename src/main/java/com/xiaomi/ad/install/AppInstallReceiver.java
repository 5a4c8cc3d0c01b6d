/*
 * Base broadcast receiver for download and install completion: onReceive is final, reads the
 * package name extra, and calls whichever subclass hook matches the action.
 */
package com.xiaomi.ad.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.sdk.download.DownloadInstallService;

public abstract class AppInstallReceiver extends BroadcastReceiver {
    public static final String TAG = "AppDownloadInstallReceiver";

    protected abstract void onAppDownloaded(Context context, String packageName);

    protected abstract void onAppInstalled(Context context, String packageName);

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Null intents, missing or empty package names, and any other action are ignored without
        // calling either hook.
        if (intent != null) {
            String packageName = intent.getStringExtra(DownloadInstallService.EXTRA_PACKAGE_NAME);
            if (!TextUtils.isEmpty(packageName)) {
                AdLogger.debug(TAG, "onReceive : action = " + intent.getAction());
                AdLogger.debug(TAG, "onReceive : package name = " + packageName);
                // Comparing from the constant side keeps a null action from throwing.
                if (DownloadInstallService.ACTION_DOWNLOAD_COMPLETED.equals(intent.getAction())) {
                    onAppDownloaded(context, packageName);
                } else if (DownloadInstallService.ACTION_INSTALL_COMPLETED.equals(intent.getAction())) {
                    onAppInstalled(context, packageName);
                }
            }
        }
    }
}
