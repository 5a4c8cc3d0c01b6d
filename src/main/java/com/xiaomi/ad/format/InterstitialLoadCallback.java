/*
 * Ends an interstitial load by clearing loading and reporting to the stored listener. The ads list
 * is not read, because the wrapping CacheAwareCallback has already stored it where isReady and
 * show look.
 */
package com.xiaomi.ad.format;

import com.xiaomi.ad.AdLoader;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdStatus;

import java.util.List;

class InterstitialLoadCallback implements AdLoader.LoadCallback {
    final InterstitialAd interstitial;

    InterstitialLoadCallback(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onError(AdStatus error) {
        // Cleared before the listener runs, so the listener may call isReady or requestAd from
        // inside its callback.
        interstitial.loading = false;
        interstitial.listener.onError(error);
    }

    @Override
    public void onAdsLoaded(List<AdData> ads) {
        interstitial.loading = false;
        interstitial.listener.onAdReady();
    }
}
