/*
 * Serves ad lists to load callbacks from an AdInfoCache, and falls back to a fresh AdLoader
 * request when the cache cannot supply them. One process-wide instance keeps the context from the
 * first getInstance call. requestAdWithCache wraps the callback in CacheAwareCallback, so a
 * network result is stored under its position before it is forwarded; requestAd forwards network
 * results without storing them. getCachedAds, getCachedAd and hasCache return null or false for a
 * null or empty position id without consulting the cache.
 */
package com.xiaomi.ad.format;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.AdInfo;
import com.xiaomi.ad.AdLoader;
import com.xiaomi.ad.cache.AdInfoCache;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdType;

import java.util.List;

class AdCacheManager {
    private static AdCacheManager instance;
    private Context context;
    AdInfoCache cache;
    static final String TAG = AdCacheManager.class.getSimpleName();

    /**
     * Synchronized so that concurrent first calls create a single instance; the context argument
     * of any later call is ignored.
     */
    static synchronized AdCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheManager(context);
        }
        return instance;
    }

    private AdCacheManager(Context context) {
        this.context = context;
        this.cache = AdInfoCache.getInstance();
    }

    public void requestAd(String positionId, AdType adType, int count, int orientation, int timeout, AdLoader.LoadCallback listener) {
        // A cache hit answers synchronously on the caller's thread; only a miss builds an
        // AdLoader.
        if (!loadFromCache(positionId, count, listener)) {
            new AdLoader(context, adType).setListener(listener).setOrientation(orientation).setTimeout(timeout).requestAd(positionId, count);
        }
    }

    public void requestAdWithCache(final String positionId, AdType adType, final int count, int orientation, int timeout, final AdLoader.LoadCallback callback) {
        if (!loadFromCache(positionId, count, callback)) {
            // requestAd checks the cache once more before loading, and the wrapper stores whatever
            // the network returns.
            requestAd(positionId, adType, count, orientation, timeout, new CacheAwareCallback(this, callback, positionId));
        }
    }

    /**
     * Returns true only when the cache gave a non-null list and the callback returned normally. If
     * the callback throws, the exception is logged and false sends the caller on to a network
     * request, so the callback can receive results a second time.
     */
    private boolean loadFromCache(String positionId, int count, AdLoader.LoadCallback callback) {
        try {
            List<AdData> cachedList = getCachedAds(positionId, count);
            if (cachedList != null) {
                callback.onAdsLoaded(cachedList);
                return true;
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "requestAdFromCache e : ", e);
        }
        return false;
    }

    public List<AdData> getCachedAds(String positionId, int count) {
        return TextUtils.isEmpty(positionId) ? null : cache.takeCachedAdInfos(positionId, count);
    }

    public AdData getCachedAd(String positionId, long adid) {
        return TextUtils.isEmpty(positionId) ? null : cache.takeCachedAdInfo(positionId, adid);
    }

    public boolean hasCache(String positionId, int count) {
        return TextUtils.isEmpty(positionId) ? false : cache.hasValidCache(positionId, count);
    }

    public List<AdInfo> getCachedInfos(String positionId, int count) {
        return cache.getCachedAdItems(positionId, count);
    }
}
