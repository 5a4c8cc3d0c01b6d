/*
 * Reports the interstitial popup closing to the ad listener.
 */
package com.xiaomi.ad.format;

import java.util.List;

import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.widget.PopupFrame;

class InterstitialShowCallback implements PopupFrame.PopupListener {
    final InterstitialAd interstitial;
    final List<AdData> ads;

    InterstitialShowCallback(InterstitialAd interstitial, List<AdData> ads) {
        this.interstitial = interstitial;
        this.ads = ads;
    }

    @Override
    public void onAttached(PopupFrame dialog) {
    }

    @Override
    public void onDetached(final PopupFrame dialog) {
        // If the last handled event was not a skip, a TYPE_SKIP event for the shown ad goes to the
        // listener, so every close ends with a skip notification.
        if (!interstitial.skipped) {
            interstitial.listener.onAdClicked(new AdEvent(AdEvent.TYPE_SKIP, ads.get(0)));
        }
    }
}
