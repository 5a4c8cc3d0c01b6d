/*
 * Loads one interstitial into the cache, then shows it full-screen in a PopupFrame anchored to a
 * view or to an activity's decor view. requestAd marks loading, creates an AdView and requests
 * through requestAdWithCache; InterstitialLoadCallback clears loading and reports onAdReady once
 * the result is cached. show takes the cached ad, logs a load event, starts the AdView load and
 * opens the popup. InterstitialViewListener and InterstitialShowCallback then relay clicks, errors
 * and closing to the listener, sharing loading, listener, dialog, adView and skipped with this
 * class.
 */
package com.xiaomi.ad.format;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.AdView;
import com.xiaomi.ad.core.Tracker;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdType;
import com.xiaomi.ad.sdk.model.AdRequest;
import com.xiaomi.ad.widget.PopupFrame;

import java.util.List;

public class InterstitialAd {
    @SuppressWarnings("WeakerAccess")
    static final String TAG = InterstitialAd.class.getSimpleName();
    private Context context;
    private View anchor;
    private String positionId;

    /**
     * volatile so a value written by a load callback on another thread is seen by isReady and
     * requestAd.
     */
    volatile boolean loading;
    AdEventListener listener;
    private AdCacheManager loader;
    PopupFrame dialog;
    AdView adView;
    /**
     * True when the most recent event passed to handleEvent was a skip; InterstitialShowCallback
     * reads it when the popup closes.
     */
    boolean skipped;

    /**
     * loadAd is asynchronous; its results come back through posted tasks to
     * InterstitialViewListener, which handles errors and clicks and ignores view-ready.
     */
    private void buildViewAsync(AdData ad) {
        try {
            AdLogger.debug(TAG, "buildViewAsync in ");
            AdEventListener viewListener = new InterstitialViewListener(this);
            adView.setAdListener(viewListener);
            adView.loadAd(ad);
        } catch (Exception e) {
            AdLogger.error(TAG, "buildViewAsync e : ", e);
        }
    }

    /**
     * Uses the position from the last prepare; before any request that field is null, so hasCache
     * answers false and the ad is not ready.
     */
    public boolean isReady() {
        return !loading && loader.hasCache(positionId, 1);
    }

    /**
     * Requests an ad asynchronously
     *
     * @param positionId platform positionId
     * @param listener   requesting callback
     */
    public void requestAd(String positionId, AdEventListener listener) {
        AdLogger.debug(TAG, "request ad in ");
        // While a request is in flight, the call is ignored: the new listener is neither stored
        // nor called.
        if (loading) {
            AdLogger.debug(TAG, "There is already a interstitial task running, please wait.");
        } else if (!loader.hasCache(positionId, 1)) {
            // The load callback reads listener and clears loading, so both must be set before the
            // request starts.
            prepare(positionId, listener);
            loader.requestAdWithCache(positionId, AdType.AD_INTERSTITIAL, 1, AdRequest.ORIENTATION_PORTRAIT, AdRequest.DEFAULT_TIMEOUT, new InterstitialLoadCallback(this));
        } else {
            AdLogger.debug(TAG, "Cache is available");
        }
    }

    public InterstitialAd(Context context, Activity activity) {
        // The activity's decor view becomes the popup anchor.
        init(context, activity.getWindow().getDecorView());
    }

    public InterstitialAd(Context context, View anchor) {
        init(context, anchor);
    }

    private void prepare(String positionId, AdEventListener listener) {
        this.positionId = positionId;
        loading = true;
        // A fresh AdView per request; show later places it in the popup as its content.
        adView = new AdView(context, AdType.AD_INTERSTITIAL);
        this.listener = listener;
    }

    private void init(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
        loader = AdCacheManager.getInstance(this.context);
    }

    /**
     * The fullscreen ad would be shown by using this method
     *
     * @throws Exception
     */
    public void show() throws Exception {
        // This check and the readiness check below are the only failures that reach the caller;
        // later failures are logged.
        if (this.anchor == null) {
            throw new Exception("InterstitialAd don't have an anchor!");
        }
        if (!isReady()) {
            throw new Exception("ad is not ready!");
        }
        try {
            // The size and null check below guarantees a first element, which
            // InterstitialShowCallback later reads.
            List<AdData> adList = loader.getCachedAds(positionId, 1);
            if (adList == null || adList.size() < 1 || adList.get(0) == null) {
                // Thrown inside the try, so the catch below logs it and the caller never sees it.
                throw new Exception("Can't find usable ad in cache, you may need to request again");
            }
            Tracker.getInstance().logEvent(context, new AdEvent(AdEvent.TYPE_LOAD, adList.get(0)).toJsonString());
            // The view load starts before the popup exists; its callbacks arrive later through the
            // AdView's posted tasks.
            buildViewAsync(adList.get(0));
            dialog = new PopupFrame(context);
            dialog.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
            dialog.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            // Outside touches do not close the popup; it closes through the skip handling in
            // handleEvent or through dismissal on a view error.
            dialog.setOutsideTouchable(false);
            dialog.setContentView(adView);
            dialog.showAtLocation(this.anchor, Gravity.CENTER, 0, 0);
            dialog.setListener(new InterstitialShowCallback(this, adList));
        } catch (Exception e) {
            AdLogger.error(TAG, "show e : ", e);
        }
    }

    /**
     * When ad clicked, dialog will be closed
     *
     * @param event the event
     */
    void handleEvent(AdEvent event) {
        try {
            // Any non-skip event resets the flag: SKIP followed by CLICK leaves it false, so a
            // later close is reported as a skip again.
            skipped = event.eventType == AdEvent.TYPE_SKIP;
            // The popup is cancelled only for a skip and only while it is showing; other events
            // leave it open.
            if (event.eventType == AdEvent.TYPE_SKIP && dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "handleEvent e : ", e);
        }
    }
}
