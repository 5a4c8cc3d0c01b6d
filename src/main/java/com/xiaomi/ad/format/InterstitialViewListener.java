/*
 * Receives the interstitial AdView's callbacks. An error ends loading, clears the view, notifies
 * the listener and dismisses the popup if it is attached. Clicks and other events first update
 * skip state through handleEvent, then reach the listener. View-ready and ready calls are not
 * relayed.
 */
package com.xiaomi.ad.format;

import android.view.View;

import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;

class InterstitialViewListener implements AdEventListener {
    final InterstitialAd interstitial;

    InterstitialViewListener(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onError(AdStatus error) {
        AdLogger.warn(InterstitialAd.TAG, "UI error found ! onAdInfoRequestError : " + error);
        interstitial.loading = false;
        // Empties the AdView so that no partial content stays in the popup after the failure.
        interstitial.adView.removeAllViews();
        interstitial.listener.onError(error);
        if (interstitial.dialog.isAttachedToWindow()) {
            interstitial.dialog.dismiss();
        }
    }

    @Override
    public void onViewReady(View adView) {
    }

    @Override
    public void onAdClicked(AdEvent event) {
        // handleEvent runs first so skipped and a possible cancel are settled before the listener
        // sees the event.
        interstitial.handleEvent(event);
        interstitial.listener.onAdClicked(event);
    }

    @Override
    public void onAdReady() {
    }
}
