package com.xiaomi.ad.format;

import com.xiaomi.ad.AdInfo;
import com.xiaomi.ad.AdLoadListener;
import com.xiaomi.ad.AdLoader;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns loaded AdData into AdInfo ids for the caller's AdLoadListener.
 */
class NewsFeedRequestCallback implements AdLoader.LoadCallback {
    final AdLoadListener listener;
    final int count;
    final String positionId;

    NewsFeedRequestCallback(AdLoadListener listener, int count, String positionId) {
        this.listener = listener;
        this.count = count;
        this.positionId = positionId;
    }

    @Override
    public void onError(AdStatus error) {
        listener.onAdError(error);
    }

    @Override
    public void onAdsLoaded(List<AdData> ads) {
        List<AdInfo> adInfos = new ArrayList<>();
        // A short list is logged but still delivered, so the caller may get fewer ids than count,
        // or none at all.
        if (ads.size() < count) {
            AdLogger.debug(NewsFeedAd.TAG, "adList size is " + ads.size() + ", but less than request count : " + count);
        }

        /**
         * the adList may hold more ads than requested; only the first count are passed on
         */
        for (int i = 0, c = Math.min(ads.size(), count); i < c; i++) {
            AdData temp = ads.get(i);
            // The position id is the one this request was made for.
            adInfos.add(new AdInfo(temp.getAdId(), positionId));
        }
        /**
         * callback to user
         */
        listener.onAdLoaded(adInfos);
    }
}
