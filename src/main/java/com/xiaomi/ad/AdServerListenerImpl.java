/*
 * Turns a raw server reply into AdData objects for its AdLoader. The reply is parsed as an
 * AdIntent whose adInfoList holds one JSON string per ad. Each string is parsed with BaseAd.parse
 * and kept only if the result is an AdData.
 */
package com.xiaomi.ad;

import com.xiaomi.ad.connection.AdCallback;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdIntent;
import com.xiaomi.ad.model.AdStatus;
import com.xiaomi.ad.model.BaseAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class AdServerListenerImpl implements AdCallback {

    final AdLoader loader;

    AdServerListenerImpl(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(String response) {
        AdLogger.debug(AdLoader.TAG, "onAdInfo " + response);
        List<AdData> nativeAdsList = new ArrayList<AdData>();
        // A parse failure stops the loop but keeps ads already collected. For example, with three
        // entries where the third is malformed, the first two are still delivered.
        try {
            JSONObject json = new JSONObject(response);

            AdIntent adIntent = AdIntent.fromJson(json);

            if (adIntent.adInfoList != null && adIntent.adInfoList.size() > 0) {
                BaseAd baseAd = null;
                for (String jsonString : adIntent.adInfoList) {
                    baseAd = BaseAd.parse(new JSONObject(jsonString));
                    // Other BaseAd kinds are dropped without an error.
                    if (baseAd instanceof AdData) {
                        AdLogger.debug(AdLoader.TAG, "add native ad.");
                        nativeAdsList.add((AdData) baseAd);
                    }
                }
            }
        } catch (Exception e) {
            AdLogger.debug(AdLoader.TAG, "AdServerListener onAdInfo e : ", e);
        }
        // An empty list is reported as ERROR_NO_AD, whether it comes from no entries, no AdData
        // entries or an early exception.
        if (nativeAdsList.isEmpty()) {
            AdLogger.debug(AdLoader.TAG, "no native ad.");
            loader.notifyError(AdStatus.ERROR_NO_AD);
        } else {
            loader.notifyAds(nativeAdsList);
        }
    }

    @Override
    public void onFailure(AdStatus error) {
        loader.notifyError(error);
    }

}
