/*
 * Shows one splash ad in a caller's container. loadSplash sets a background, requests a single ad
 * through AdCacheManager.requestAd and arms timeoutTask on a main-looper Handler.
 * SplashLoadCallback either builds the AdView from the first result or, on error, cancels the
 * timeout, reports the failure and schedules an immediate dismissal. Event state in started,
 * shown, finished and dismissed is shared with the UI callback, timeout and fade-out tasks.
 */
package com.xiaomi.ad.format;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.xiaomi.ad.AdEventListener;
import com.xiaomi.ad.AdView;
import com.xiaomi.ad.SplashCallback;
import com.xiaomi.ad.internal.core.util.AdConfig;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.framework.core.utils.ContextUtils;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdType;
import com.xiaomi.ad.sdk.model.AdRequest;

/**
 * class for displaying splash's ad
 */
public class SplashAd {
    private static final String TAG = "SplashAd";
    private AdCacheManager loader;
    private Context context;
    ViewGroup container;
    /**
     * Main-looper handler that carries timeoutTask and fade-out tasks; onError removes timeoutTask
     * from it.
     */
    Handler handler;
    private int backgroundRes = 0;
    AdData adData;
    SplashCallback splashListener;
    boolean started;
    boolean shown;
    private boolean finished;
    boolean dismissed;

    /**
     * Used both as the request timeout and as the delay of timeoutTask; for example, a base of
     * 1500 gives 3000 ms for each.
     */
    private static final int TIMEOUT = AdConfig.BASE_TIMEOUT * 2;

    /**
     * One UI callback and one timeout task per instance, so removeCallbacks can cancel exactly the
     * task that was posted.
     */
    private AdEventListener adListener = new SplashUiCallback(this);

    Runnable timeoutTask = new TimeoutRunnable(this);

    /**
     * the ad view
     */

    private AdView adView;

    /**
     * @param context  context
     * @param parent   adView container
     * @param bgRes    ad image background while the UI is loading
     * @param listener listener
     */

    public SplashAd(Context context, ViewGroup parent,
                    int bgRes, SplashCallback listener) {

        // All three are required; bgRes is not checked here.
        if (context == null || parent == null || listener == null)
            throw new IllegalArgumentException("Parameters can't be null!");

        this.context = context;
        this.container = parent;
        this.splashListener = listener;
        this.loader = AdCacheManager.getInstance(this.context);
        this.handler = new Handler(Looper.getMainLooper());
        this.backgroundRes = bgRes;
    }

    /**
     * @param positionId platform positionId
     */

    public void loadSplash(String positionId) {
        // Passed to requestAd as the orientation argument: portrait in default mode, otherwise landscape.
        int orientation = ContextUtils.useDefaultMode(context) ? AdRequest.ORIENTATION_PORTRAIT : AdRequest.ORIENTATION_LANDSCAPE;
        // The background covers the container while the ad request is in flight.
        container.setBackground(context.getResources()
                                      .getDrawable(backgroundRes));
        loader.requestAd(positionId,
                         AdType.AD_SPLASH,
                         1,
                         orientation,
                         TIMEOUT,
                         new SplashLoadCallback(this));
        // Armed after the request; SplashLoadCallback.onError removes it before it can fire.
        handler.postDelayed(timeoutTask, TIMEOUT);
    }

    final void showSplash() {
        ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(
                                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                                            ViewGroup.LayoutParams.MATCH_PARENT);
        // Requires buildView to have created adView; whatever the container held before is
        // replaced.
        container.removeAllViews();
        container.addView(adView, adParams);
        // Fades the ad in from fully transparent to opaque over 500 ms.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        adView.startAnimation(fadeIn);
    }

    void scheduleDismiss(long delay) {
        AdLogger.debug(TAG, "dismissSplash");
        // Even a delay of 0 is posted, so the fade-out runs on a later pass of the main loop,
        // never inside the caller.
        handler.postDelayed(new FadeOutRunnable(this),
                            delay);
    }

    final void buildView() {
        adView = new AdView(context, AdType.AD_SPLASH);
        adView.setAdListener(adListener);
        // adData must already be set, as SplashLoadCallback does; the view and its events come
        // back through SplashUiCallback.
        adView.loadAd(adData);
    }

    void handleEvent(AdEvent event) {
        try {
            // VIEW sets started until shown or finished; CLICK after started sets shown; FINISH or
            // SKIP sets finished, after which VIEW and CLICK change nothing. A CLICK before any
            // VIEW leaves shown false.
            if (event.eventType == AdEvent.TYPE_VIEW
                                && !shown && !finished) {
                started = true;
            } else if (event.eventType == AdEvent.TYPE_CLICK
                                       && started && !finished) {
                shown = true;
            } else if (event.eventType == AdEvent.TYPE_FINISH
                                       || event.eventType == AdEvent.TYPE_SKIP) {
                finished = true;
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "handleEvent e : ", e);
        }
    }
}
