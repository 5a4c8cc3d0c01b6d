/*
 * Sits between an AdView and the app's event listener: view-ready and click events pass through,
 * clicks first going to AdRequester.onAdEvent, and errors clear the view before being forwarded;
 * onAdReady is not forwarded.
 */
package com.xiaomi.ad.format;

import android.view.View;

import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.AdView;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;

class ViewCallbackWrapper implements AdEventListener {
    final AdView adView;
    final AdEventListener listener;
    final AdRequester requester;

    ViewCallbackWrapper(AdRequester adRequester, AdView adView, AdEventListener adEventCallback) {
        this.requester = adRequester;
        this.adView = adView;
        this.listener = adEventCallback;
    }

    @Override
    public void onAdReady() {
    }

    @Override
    public void onViewReady(View view) {
        this.listener.onViewReady(view);
    }

    @Override
    public void onAdClicked(AdEvent event) {
        this.requester.onAdEvent(event);
        this.listener.onAdClicked(event);
    }

    @Override
    public void onError(AdStatus error) {
        AdLogger.warn(AdRequester.TAG, "UI error found ! onAdInfoRequestError : " + error);
        // Clearing first means the view holds no ad content by the time the listener hears of the
        // error.
        this.adView.removeAllViews();
        this.listener.onError(error);
    }
}
