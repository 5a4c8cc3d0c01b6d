/*
 * Notifications to a splash host; a failed load arrives as onAdFailed with the status text.
 */
package com.xiaomi.ad;

public interface SplashCallback {
    void onAdShown();

    void onAdFailed(String error);

    void onAdDismissed();

    void onAdClicked();
}
