/*
 * Delivers an AdStatus to an AdLoader's callback when run; it does nothing if that listener or the
 * error is null.
 */
package com.xiaomi.ad;

import com.xiaomi.ad.model.AdStatus;

class ErrorDispatchTask implements Runnable {
    final AdLoader loader;
    final AdStatus error;

    ErrorDispatchTask(AdLoader loader, AdStatus error) {
        this.loader = loader;
        this.error = error;
    }

    @Override
    public void run() {
        if (loader.listener != null && error != null)
            loader.listener.onError(error);
    }
}
