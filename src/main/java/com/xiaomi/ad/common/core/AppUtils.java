package com.xiaomi.ad.common.core;

import android.content.Context;
import android.os.Environment;

/**
 * Where the SDK puts files it downloads for the app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** The public directory type for downloaded apps: the standard Download directory. */
    public static String getDownloadDir(Context context) {
        return Environment.DIRECTORY_DOWNLOADS;
    }
}
