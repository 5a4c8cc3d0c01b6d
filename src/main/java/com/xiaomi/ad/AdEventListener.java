package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;

/**
 *  Define actions when a ad view is ready or when event occurred.
 *
 */
public interface AdEventListener {

    /**
     * Receives the ad view once it is ready to be attached.
     */
    public void onViewReady(View view);

    public void onError(AdStatus error);

    /**
     * Called when the ad itself is ready.
     */
    public void onAdReady();

    public void onAdClicked(AdEvent event);
}
