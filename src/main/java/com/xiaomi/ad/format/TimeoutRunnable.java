/*
 * Runs when the splash ad takes too long: reports a timeout failure, marks the splash dismissed so
 * a late onViewReady will not show it, and dismisses at once.
 */
package com.xiaomi.ad.format;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdStatus;

class TimeoutRunnable implements Runnable {
    final SplashAd splash;

    TimeoutRunnable(SplashAd splashAd) {
        this.splash = splashAd;
    }

    @Override
    public void run() {
        try {
            splash.splashListener.onAdFailed(AdStatus.ERROR_TIMEOUT.toString());
            splash.dismissed = true;
            splash.scheduleDismiss(0L);
        } catch (Exception e) {
            AdLogger.error("SplashAd", "mTimeoutGuard e : ", e);
        }
    }
}
