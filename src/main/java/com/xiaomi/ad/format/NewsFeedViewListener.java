/*
 * Wraps a caller listener for one news-feed AdView. Errors clear the view before they are
 * forwarded, clicks go to NewsFeedAd.onEvent and then to the caller, and a ready view is forwarded
 * as is. onAdReady is dropped.
 */
package com.xiaomi.ad.format;

import android.view.View;

import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.AdView;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;

class NewsFeedViewListener implements AdEventListener {
    final NewsFeedAd owner;
    final AdView view;
    final AdEventListener listener;

    NewsFeedViewListener(NewsFeedAd owner, AdView view, AdEventListener listener) {
        this.owner = owner;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onError(AdStatus error) {
        AdLogger.warn(NewsFeedAd.TAG, "UI error found ! onAdInfoRequestError : " + error);
        // Cleared first so a failed partial view is not left on screen when the caller reacts.
        view.removeAllViews();
        listener.onError(error);
    }

    @Override
    public void onViewReady(View adView) {
        listener.onViewReady(adView);
    }

    @Override
    public void onAdClicked(AdEvent event) {
        // The owner hears the event before the caller's listener.
        owner.onEvent(event);
        listener.onAdClicked(event);
    }

    @Override
    public void onAdReady() {
    }
}
