/*
 * Wraps a load callback so that a network result is stored in the manager's cache under the
 * requested position before the wrapped callback sees it. Errors pass straight through, and
 * nothing is cached for them.
 */
package com.xiaomi.ad.format;

import java.util.List;

import com.xiaomi.ad.AdLoader;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdStatus;

class CacheAwareCallback implements AdLoader.LoadCallback {
    final AdCacheManager manager;
    final AdLoader.LoadCallback callback;
    final String positionId;

    CacheAwareCallback(AdCacheManager manager,
                       AdLoader.LoadCallback callback,
                       String positionId) {
        this.manager = manager;
        this.callback = callback;
        this.positionId = positionId;
    }

    @Override
    public void onError(AdStatus error) {
        callback.onError(error);
    }

    @Override
    public void onAdsLoaded(List<AdData> ads) {
        AdLogger.debug(AdCacheManager.TAG, "onAdInfoRequestFinish in");
        // Stored first, so hasCache and isReady calls made from inside the wrapped callback
        // already see these ads.
        manager.cache.putCachedAdInfos(positionId, ads);
        callback.onAdsLoaded(ads);
    }
}
