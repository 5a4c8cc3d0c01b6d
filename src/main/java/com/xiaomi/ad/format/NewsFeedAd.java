/*
 * Requests batches of native news-feed ads and later builds a view for any single cached ad.
 * requestAds answers from cached AdInfo entries when the cache holds count ads for the position.
 * Otherwise it requests through requestAdWithCache, so results are cached and
 * NewsFeedRequestCallback turns the first count into AdInfo ids. buildView looks up the AdData by
 * the AdInfo's position and ad id and loads it into a new AdView whose NewsFeedViewListener
 * forwards callbacks to the caller.
 */
package com.xiaomi.ad.format;

import android.content.Context;

import com.xiaomi.ad.AdInfo;
import com.xiaomi.ad.AdLoadListener;
import com.xiaomi.ad.AdView;
import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;
import com.xiaomi.ad.model.AdType;
import com.xiaomi.ad.sdk.model.AdRequest;

import java.util.List;

import org.json.JSONObject;

public class NewsFeedAd {
    public static final String TAG = NewsFeedAd.class.getSimpleName();
    private Context context;
    private AdCacheManager loader;
    String positionId;
    public NewsFeedAd(Context context){
        this.context = context;
        loader = AdCacheManager.getInstance(context);
    }

    /**
     * Requests ads for the given position; served from the cache when it holds enough
     */
    public void requestAds(String positionId, final int count, final AdLoadListener callback) throws Exception {
        // A count of 10 or more throws, so at most 9 ads can be requested; zero or negative counts
        // are not rejected here.
        if (count >= 10) {
            throw new Exception("the num of request should not exceed 10!");
        }
        // Stored as the latest requested position; buildView and NewsFeedRequestCallback use the
        // position of their own request.
        this.positionId = positionId;

        // A cache hit answers synchronously with AdInfo items; if the cache then returns a null
        // list, the caller gets ERROR_NO_AD.
        if (!loader.hasCache(positionId, count)) {
            loader.requestAdWithCache(positionId, AdType.AD_CUSTOM_NEWSFEED, count, AdRequest.ORIENTATION_PORTRAIT, AdRequest.DEFAULT_TIMEOUT, new NewsFeedRequestCallback(callback, count, positionId));
        } else {
            List<AdInfo> cachedInfos = loader.getCachedInfos(this.positionId, count);
            if (cachedInfos != null) {
                callback.onAdLoaded(cachedInfos);
            } else {
                AdLogger.debug(TAG, "cache is valid but can't enough adInfos?");
                callback.onAdError(AdStatus.ERROR_NO_AD);
            }
        }
    }

    public void buildView(final AdInfo ad, JSONObject params, final AdEventListener listener) {
        try {
            // A new AdView for each call, wired to the caller's listener through
            // NewsFeedViewListener.
            AdView adView = new AdView(context, AdType.AD_CUSTOM_NEWSFEED);
            AdEventListener viewListener = new NewsFeedViewListener(this, adView, listener);
            adView.setAdListener(viewListener);

            // Uses the position stored in the AdInfo, the one its ad was requested for.
            AdData adData = loader.getCachedAd(ad.getPositionId(), ad.getAdId());

            // A missing or expired ad is only logged: the listener gets no callback and the AdView
            // stays empty.
            if (adData == null) {
                AdLogger.debug(TAG, "Your ad " + ad.getAdId() + " out of validity, you need to remove the useless response and requestAd to get new ad");
            } else {
                AdLogger.debug(TAG, "Your ad " + ad.getAdId() + " is available");
                // params pass through AdView to AdViewCreator unchanged.
                adView.loadAd(adData, params);
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "buildView e : ", e);
        }
    }

    final void onEvent(AdEvent event) {
    }
}
