/*
 * Receives the splash ad request result and moves SplashAd on, to a built view or to failure and
 * dismissal.
 */
package com.xiaomi.ad.format;

import java.util.List;

import com.xiaomi.ad.AdLoader;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdStatus;

class SplashLoadCallback implements AdLoader.LoadCallback {
    final SplashAd splash;

    SplashLoadCallback(SplashAd splash) {
        this.splash = splash;
    }

    @Override
    public void onError(AdStatus error) {
        AdLogger.debug("SplashAd",
                   "onAdInfoRequestError");
        // Removed so the timeout does not also act on a load that has already failed.
        splash.handler.removeCallbacks(splash.timeoutTask);
        splash.splashListener.onAdFailed(error.toString());
        // A delay of 0 still posts the fade-out to the handler instead of running it here.
        splash.scheduleDismiss(0);
    }

    @Override
    public void onAdsLoaded(List<AdData> ads) {
        AdLogger.debug("SplashAd",
                   "onAdInfoRequestFinish");
        // Once dismissed, a late result is not built; otherwise ads must hold at least one entry,
        // and only the first one is used.
        if (!splash.dismissed) {
            splash.adData = ads.get(0);
            splash.buildView();
        }
    }
}
