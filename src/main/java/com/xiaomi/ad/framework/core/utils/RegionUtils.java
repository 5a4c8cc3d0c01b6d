package com.xiaomi.ad.framework.core.utils;

import android.os.Build;

import java.util.Locale;

/**
 * The device's region and its system build channel: alpha (A), stable (S) or development (D).
 */
public final class RegionUtils {

    private RegionUtils() {
    }

    /** Outside mainland China: the system's region property, or else the locale's country. */
    public static boolean isInternational() {
        String region = ContextUtils.getSystemProperty("ro.miui.region");
        if (region.isEmpty()) {
            region = Locale.getDefault().getCountry();
        }
        return !"CN".equalsIgnoreCase(region);
    }

    public static boolean isChannelA() {
        return ContextUtils.getSystemProperty("ro.product.mod_device").contains("_alpha");
    }

    /** Stable builds are numbered "V" major.minor... */
    public static boolean isChannelS() {
        return Build.VERSION.INCREMENTAL != null && Build.VERSION.INCREMENTAL.matches("V\\d+\\..*");
    }

    /** Development builds are numbered by date, as year.month.day. */
    public static boolean isChannelD() {
        return Build.VERSION.INCREMENTAL != null && Build.VERSION.INCREMENTAL.matches("\\d+\\.\\d+\\.\\d+");
    }
}
