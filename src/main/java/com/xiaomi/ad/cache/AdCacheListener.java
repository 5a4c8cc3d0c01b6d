/*
 * Receives either a list of loaded ad items or an error status.
 */
package com.xiaomi.ad.cache;

import com.xiaomi.ad.AdInfo;
import com.xiaomi.ad.model.AdStatus;

import java.util.List;

public interface AdCacheListener {
    void onAdItemsLoaded(List<AdInfo> list);

    void onError(AdStatus adStatus);
}
