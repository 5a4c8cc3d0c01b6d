/*
 * Passes a ready view to the AdView's listener when run, skipping a null listener or view and
 * discarding listener exceptions.
 */
package com.xiaomi.ad;

import android.view.View;

class ViewPostTask implements Runnable {
    final AdView adView;
    final View view;

    ViewPostTask(AdView adView, View view) {
        this.adView = adView;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            if (null != adView.adListener && null != view){
                adView.adListener.onViewReady(view);
            }
        }catch (Exception ignored){}
    }
}
