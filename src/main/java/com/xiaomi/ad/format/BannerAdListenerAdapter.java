/*
 * Adapts AdView callbacks for BannerAd: only onAdClicked is forwarded, as onEvent to the caller's
 * BannerAdListener; errors, view-ready and ready calls are dropped.
 */
package com.xiaomi.ad.format;

import android.view.View;

import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;

class BannerAdListenerAdapter implements AdEventListener {
    final BannerAd banner;
    final BannerAd.BannerAdListener listener;

    BannerAdListenerAdapter(BannerAd banner, BannerAd.BannerAdListener listener) {
        this.banner = banner;
        this.listener = listener;
    }

    @Override
    public void onError(AdStatus error) {

    }

    @Override
    public void onViewReady(View view) {

    }

    @Override
    public void onAdClicked(AdEvent event) {
        listener.onEvent(event);
    }

    @Override
    public void onAdReady() {

    }
}
