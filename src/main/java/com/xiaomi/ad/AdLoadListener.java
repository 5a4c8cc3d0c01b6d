/*
 * Batch load result: a list of AdInfo entries, or an AdStatus error.
 */
package com.xiaomi.ad;

import com.xiaomi.ad.model.AdStatus;

import java.util.List;

public interface AdLoadListener {
    void onAdLoaded(List<AdInfo> ids);

    void onAdError(AdStatus errorStatus);
}
