package org.peltevia.yicihuiyou.utils;

import android.os.Build;

/**
 * API-level checks.
 */
public class VersionUtils {

    /** Bitmap.getByteCount exists from Honeycomb MR1 (API 12) on. */
    public static boolean hasByteCount() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
