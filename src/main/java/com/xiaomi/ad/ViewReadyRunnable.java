/*
 * Delivers a ready ad view to its AdViewCreator's listener, running on the main thread through
 * that creator's Handler.
 */
package com.xiaomi.ad;

import android.view.View;

class ViewReadyRunnable implements Runnable {
    final AdViewCreator owner;

    final View view;

    ViewReadyRunnable(AdViewCreator owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        // If no listener is set by the time this runs, the view is dropped.
        if (owner.listener != null){
            owner.listener.onViewReady(view);
        }
    }
}
