package com.xiaomi.ad.internal.core.util;

/**
 * Timing shared by the ad formats: the splash waits 2x this, a request 10x.
 */
public final class AdConfig {
    /** Milliseconds. */
    public static final int BASE_TIMEOUT = 1500;

    private AdConfig() {
    }
}
