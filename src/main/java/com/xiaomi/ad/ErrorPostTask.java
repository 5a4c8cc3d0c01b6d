/*
 * Delivers a load error to the AdView's current listener when run; a null listener or error skips
 * it, and listener exceptions are discarded.
 */
package com.xiaomi.ad;

import com.xiaomi.ad.model.AdStatus;

class ErrorPostTask implements Runnable {
    final AdView adView;
    final AdStatus error;

    ErrorPostTask(AdView adView, AdStatus error) {
        this.adView = adView;
        this.error = error;
    }

    @Override
    public void run() {
        try {
            if (null != adView.adListener && null != error) {
                adView.adListener.onError(error);
            }
        }catch (Exception ignored){}
    }
}
