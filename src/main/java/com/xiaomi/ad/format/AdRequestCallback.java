/*
 * Adapts loader results for AdRequester: returned ad data becomes AdInfo handles capped at the
 * requested count, and errors go straight to the app's listener.
 */
package com.xiaomi.ad.format;

import com.xiaomi.ad.AdInfo;
import com.xiaomi.ad.AdLoadListener;
import com.xiaomi.ad.AdLoader;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdStatus;

import java.util.ArrayList;
import java.util.List;

class AdRequestCallback implements AdLoader.LoadCallback {
    final AdLoadListener listener;
    final AdRequester requester;
    final int count;

    AdRequestCallback(AdRequester adRequester, AdLoadListener adLoadListener, int count) {
        this.requester = adRequester;
        this.listener = adLoadListener;
        this.count = count;
    }

    @Override
    public void onAdsLoaded(List<AdData> ads) {
        List<AdInfo> adInfos = new ArrayList<>();
        // A short result is only logged; the smaller list is still delivered.
        if (ads.size() < this.count) {
            AdLogger.debug(AdRequester.TAG, "adList size is " + ads.size() + ", but less than request count : " + this.count);
        }
        // E.g. count 5 with 8 ads yields 5 handles, with 3 ads yields 3; the key is read from the
        // requester when this runs, not when the request began.
        int size = Math.min(ads.size(), this.count);
        for (int i = 0; i < size; i++) {
            adInfos.add(new AdInfo(ads.get(i).getAdId(), this.requester.requestKey));
        }
        this.listener.onAdLoaded(adInfos);
    }

    @Override
    public void onError(AdStatus error) {
        this.listener.onAdError(error);
    }
}
