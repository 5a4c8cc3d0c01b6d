/*
 * Bridges ad view events into splash state: it shows the splash once the view is ready unless the
 * timeout already dismissed it, maps view, click, skip and finish events to the splash listener,
 * and reports UI errors as failures with an immediate dismiss.
 */
package com.xiaomi.ad.format;

import android.view.View;

import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;

class SplashUiCallback implements AdEventListener {
    final SplashAd splash;

    SplashUiCallback(SplashAd splash) {
        this.splash = splash;
    }

    @Override
    public void onAdReady() {
    }

    @Override
    public void onViewReady(View view) {
        AdLogger.debug("SplashAd", "onViewCreated timeout : " + splash.dismissed);
        // Cancelling the pending timeout task keeps TimeoutRunnable from failing an ad that is
        // being shown.
        if (!splash.dismissed) {
            splash.handler.removeCallbacks(splash.timeoutTask);
            splash.showSplash();
        }
    }

    @Override
    public void onAdClicked(AdEvent event) {
        // Every event reaches handleEvent, but the app listener hears of it only once the splash
        // has started or been shown.
        splash.handleEvent(event);
        if (splash.started || splash.shown || splash.started) {
            switch (event.eventType) {
                case AdEvent.TYPE_VIEW:
                    splash.splashListener.onAdShown();
                    return;
                case AdEvent.TYPE_CLICK:
                    splash.splashListener.onAdClicked();
                    return;
                case AdEvent.TYPE_SKIP:
                // Skip and finish both end the splash with no delay.
                case AdEvent.TYPE_FINISH:
                    splash.splashListener.onAdDismissed();
                    splash.scheduleDismiss(0L);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onError(AdStatus error) {
        AdLogger.debug("SplashAd", "ui error found " + error);
        splash.splashListener.onAdFailed(error.toString());
        splash.scheduleDismiss(0L);
    }
}
