/*
 * Entry point for feed ads: requestAd serves AdInfo handles from the cache manager when enough are
 * cached, otherwise starts a live request whose AdRequestCallback delivers them, and buildView
 * later turns one handle into a rendered AdView. The slot key from the latest requestAd is kept in
 * requestKey and shared by the callback and buildView.
 */
package com.xiaomi.ad.format;

import android.content.Context;

import com.xiaomi.ad.AdInfo;
import com.xiaomi.ad.AdLoadListener;
import com.xiaomi.ad.AdView;
import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.sdk.model.AdRequest;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;
import com.xiaomi.ad.model.AdType;
import com.xiaomi.ad.model.AdData;

import java.util.List;

import org.json.JSONObject;

public class AdRequester {
    private static final String CONTAINER_WIDTH_KEY = "containerWidth";
    public static final String TAG = AdRequester.class.getSimpleName();
    private Context context;
    /**
     * Set by each requestAd; buildView and pending callbacks use whichever key was set last.
     */
    String requestKey;
    private AdCacheManager repository;

    public AdRequester(Context context) {
        this.context = context;
        this.repository = AdCacheManager.getInstance(context);
    }

    public void requestAd(String slotKey, int itemNum, AdLoadListener listener) throws Exception {
        // At most 9 items per request; 10 or more throws before any state changes.
        if (itemNum >= 10) {
            throw new Exception("the num of request should not exceed 10!");
        }
        this.requestKey = slotKey;
        if (this.repository.hasCache(slotKey, itemNum)) {
            AdLogger.debug(TAG, "cache request");
            List<AdInfo> items = this.repository.getCachedInfos(this.requestKey, itemNum);
            // A null list here means the cache check and the read disagreed, reported as no ad.
            if (items != null) {
                listener.onAdLoaded(items);
            } else {
                AdLogger.debug(TAG, "cache is valid but can't enough adInfos?");
                listener.onAdError(AdStatus.ERROR_NO_AD);
            }
        } else {
            AdLogger.debug(TAG, "real time request");
            this.repository.requestAdWithCache(this.requestKey, AdType.AD_STANDARD_NEWSFEED, itemNum, AdRequest.ORIENTATION_PORTRAIT, AdRequest.DEFAULT_TIMEOUT, new AdRequestCallback(this, listener, itemNum));
        }
    }

    /**
     * Takes the ad out of the cache by id under the current requestKey and loads it into a new
     * view with the width limit passed as JSON; if it is gone, only a log line is written and the
     * view is never loaded.
     */
    public void buildView(AdInfo adItem, int maxContainerWidth, AdEventListener callback) {
        try {
            AdView adView = new AdView(this.context, AdType.AD_STANDARD_NEWSFEED);
            adView.setAdListener(new ViewCallbackWrapper(this, adView, callback));
            AdData adForRendering = this.repository.getCachedAd(this.requestKey, adItem.getAdId());
            if (adForRendering == null) {
                AdLogger.debug(TAG, "Your ad " + adItem.getAdId() + " out of validity, you need to remove the useless response and requestAd to get new ad");
            } else {
                AdLogger.debug(TAG, "Your ad " + adItem.getAdId() + "is available");
                JSONObject containerInfo = new JSONObject();
                containerInfo.put(CONTAINER_WIDTH_KEY, maxContainerWidth);
                adView.loadAd(adForRendering, containerInfo);
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "buildView e : ", e);
        }
    }

    final void onAdEvent(AdEvent event) {
    }
}
