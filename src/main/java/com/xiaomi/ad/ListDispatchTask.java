/*
 * Runnable that hands a loaded ad list to an AdLoader's callback and logs any exception that
 * callback throws.
 */
package com.xiaomi.ad;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;

import java.util.List;

class ListDispatchTask implements Runnable {
    final AdLoader loader;
    final List<AdData> ads;

    ListDispatchTask(AdLoader loader, List<AdData> ads) {
        this.loader = loader;
        this.ads = ads;
    }

    @Override
    public void run() {
        try {
            AdLogger.debug(AdLoader.TAG, "onAdInfoRequestFinish " + loader.listener);
            // The listener is read when the task runs, not when it is built; if it is null, the
            // list is dropped with only the debug line above.
            if (loader.listener != null) {
                loader.listener.onAdsLoaded(ads);
            }
        } catch (Exception e) {
            AdLogger.error(AdLoader.TAG, "onAdListLoadedOnUI e : ", e);
        }
    }
}
