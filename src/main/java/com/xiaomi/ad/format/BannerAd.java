/*
 * Shows a banner in a caller-supplied container, creating a fresh banner-type AdView on each show
 * call. The position id travels inside a JSON params object while the AdView loads with no AdData.
 * Only click events reach the caller, through BannerAdListenerAdapter.
 */
package com.xiaomi.ad.format;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.AdView;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdType;

import org.json.JSONObject;

public class BannerAd {
    private Context context;
    private ViewGroup container;
    private AdView bannerView;
    private AdEventListener listener;
    private static final String TAG = "BannerAd";

    public BannerAd(Context context, ViewGroup container, BannerAdListener listener) {
        this.context = context;
        this.container = container;
        this.listener = new BannerAdListenerAdapter(this, listener);
    }

    public void show(String positionId) {
        try {
            // Empties the previous banner view before a new one replaces it.
            clearBanner();
            ViewGroup.LayoutParams adParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            bannerView = new AdView(context, AdType.AD_BANNER);
            bannerView.setAdListener(listener);
            // Also removes the old banner view, which clearBanner emptied but left in the
            // container.
            container.removeAllViews();
            JSONObject params = new JSONObject();
            // put can throw JSONException; the catch below logs it, and by then the container is
            // already empty and no banner is added.
            params.put("positionId", positionId);
            // With null AdData, AdView passes an empty position id, so the position reaches the
            // loader only through params.
            bannerView.loadAd(null, params);
            container.addView(bannerView, adParam);
        } catch (Exception e) {
            AdLogger.error(TAG, "show e : ", e);
        }
    }

    public void clearBanner() {
        if (bannerView != null) {
            bannerView.removeAllViews();
            bannerView = null;
        }
    }

    public interface BannerAdListener {
        void onEvent(AdEvent event);
    }
}
