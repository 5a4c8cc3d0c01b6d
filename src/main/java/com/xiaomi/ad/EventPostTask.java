/*
 * Delivers an ad event to the AdView's listener as onAdClicked, only if the view is still attached
 * when the task runs; listener exceptions are discarded.
 */
package com.xiaomi.ad;

import com.xiaomi.ad.model.AdEvent;

class EventPostTask implements Runnable {
    final AdView adView;
    final AdEvent event;

    EventPostTask(AdView adView, AdEvent event) {
        this.adView = adView;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            if (null != adView.adListener && adView.attached && null != event) {
                adView.adListener.onAdClicked(event);
            }
        }catch (Exception ignored){}
    }
}
