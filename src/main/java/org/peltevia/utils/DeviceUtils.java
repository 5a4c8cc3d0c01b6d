package org.peltevia.utils;

import android.os.Build;

/**
 * API-level guards for the writing views and bitmap helpers.
 */
public class DeviceUtils {

    /** From Honeycomb on, bitmap pixels live on the VM heap and the GC frees them, so a bitmap that may still be drawn elsewhere is not recycled. */
    public static boolean isBitmapRecycleDisabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Before Honeycomb views are never hardware-accelerated, so there is no layer to switch to software. */
    public static boolean skipSoftwareLayer() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /** View.setLayerType exists from Honeycomb on. */
    public static boolean hasLayerTypeApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** setLayerType called by reflection, for builds against an SDK that lacks it. */
    public static boolean hasReflectiveLayerTypeApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Looper.quitSafely exists from Jelly Bean MR2 (API 18) on. */
    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
