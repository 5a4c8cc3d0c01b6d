/*
 * Bridges AdViewCreator results into its AdView: a ready view triggers AdEvent registration, gets
 * default full-size params if it has none and is added. Errors go through onErrorCode so they are
 * posted to the main thread.
 */
package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.connection.AdManager;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;

class AdViewListener implements AdViewCreator.Listener {
    final AdView adView;

    AdViewListener(AdView view) {
        this.adView = view;
    }

    @Override
    public void onViewReady(View view) {
        AdManager.getInstance(adView.getContext()).registerEvent(adView, AdEvent.class);
        adView.reregister = false;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(adView.createLayoutParams());
        }
        adView.addView(view);
        // Posts the AdView itself, not the inner view, to the listener's onViewReady.
        adView.postView(adView);
    }

    @Override
    public void onError(AdStatus error) {
        adView.onErrorCode(error.getCode());
    }
}
