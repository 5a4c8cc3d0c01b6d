/*
 * Delivers an AdViewCreator error to its listener after AdViewCreator posts it to the main-thread
 * Handler.
 */
package com.xiaomi.ad;

import com.xiaomi.ad.model.AdStatus;

class ErrorRunnable implements Runnable {
    final AdViewCreator owner;

    final AdStatus error;

    ErrorRunnable(AdViewCreator owner, AdStatus error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        // The listener is read when this runs, not when it is posted, so a listener cleared
        // meanwhile is skipped.
        if (owner.listener != null){
            owner.listener.onError(error);
        }
    }
}
