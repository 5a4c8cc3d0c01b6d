package com.xiaomi.ad;

import android.view.ViewGroup;

/**
 * Define actions when ViewGroup ready.
 *
 */
public interface ViewGroupListener {

    /**
     * Called with the container once it is ready for use.
     */
    void onContainerReady(ViewGroup group);

}
