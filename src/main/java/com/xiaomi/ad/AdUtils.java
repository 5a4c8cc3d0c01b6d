package com.xiaomi.ad;

import android.content.Context;

import com.xiaomi.ad.core.DeviceInfo;

/**
 * What the daily-active ping reports about the app and the device.
 */
final class AdUtils {

    private AdUtils() {
    }

    /** Sends the daily-active statistics ping for the app on its own thread. */
    static void sendDailyActive(Context context, String appId) {
        if (context != null) {
            new StatisticsThread(context, appId).start();
        }
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id, hashed. */
    static String getImei(Context context) {
        return new DeviceInfo(context).getImei();
    }

    static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
