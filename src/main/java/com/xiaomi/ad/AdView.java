/*
 * Hosts one ad view inside a frame and relays its lifecycle to an AdEventListener on the main
 * thread. loadAd clears old children, registers with AdManager for AdStatus notifications and
 * starts an AdViewCreator. Its AdViewListener adds the built view and registers for AdEvent.
 * Status codes and JSON event messages arrive through the StatusListener methods, are converted,
 * and are posted through a main-looper Handler to task objects that read adListener when they run.
 * Detaching unregisters from AdManager, and a later attach registers both notification types
 * again.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.connection.AdManager;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;
import com.xiaomi.ad.model.AdType;
import com.xiaomi.ad.sdk.StatusListener;

import org.json.JSONObject;

public class AdView extends FrameLayout implements StatusListener {
    private static final String TAG = AdView.class.getSimpleName();

    private AdType adType = AdType.AD_NATIVE;
    /**
     * Bound to the main looper so listener callbacks run on the UI thread, whichever thread calls
     * onErrorCode or onErrorMessage.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    AdEventListener adListener;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; onErrorMessage and EventPostTask
     * drop events while it is false.
     */
    boolean attached;
    /**
     * Set by a detach so the next attach registers again; cleared by that attach and by
     * AdViewListener.onViewReady once the AdEvent registration is done.
     */
    boolean reregister;

    public AdView(Context context,AdType adType) {
        super(context);
        this.adType = adType;
    }

    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void loadAd(AdData ad) {
        loadAd(ad, null);
    }

    public void loadAd(AdData ad, JSONObject params) {
        // Clears earlier content so a repeated loadAd replaces the previous ad instead of stacking
        // a second one.
        removeAllViews();
        AdManager.getInstance(getContext()).registerEvent(this, AdStatus.class);
        // A null ad gives an empty position id; BannerAd loads this way and carries its position
        // inside params instead.
        new AdViewCreator(getContext(), adType, ad == null ? "" : ad.getPositionId(), params, this.hashCode())
                .setListener(new AdViewListener(this))
                .start();
    }

    /**
     * Fills both dimensions; AdViewListener applies it to a created view that arrives without
     * layout params.
     */
    final ViewGroup.LayoutParams createLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
    }

    private void postError(AdStatus error) {
        handler.post(new ErrorPostTask(this,error));
    }

    private void postEvent(AdEvent event) {
        handler.post(new EventPostTask(this,event));
    }

    void postView(View view) {
        handler.post(new ViewPostTask(this,view));
    }

    @Override
    public void onErrorCode(int error) {
        try {
            AdLogger.debug(TAG, "postAdError is " + error);
            // A failure in fromCode or in posting is logged and not rethrown to the caller.
            postError(AdStatus.fromCode(error));
        } catch (Exception e) {
            AdLogger.error(TAG, "onError e : ", e);
        }
    }

    @Override
    public void onErrorMessage(String msg) {
        // Messages that arrive while the view is detached are dropped without being parsed.
        if (attached) {
            try {
                AdLogger.debug(TAG, "postAdEvent  event is " + msg);
                // msg must be JSON text that AdEvent.fromJson accepts; a parse failure is logged
                // and the event is lost.
                postEvent(AdEvent.fromJson(new JSONObject(msg)));
            } catch (Exception e) {
                AdLogger.error(TAG, "onEvent", e);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Runs only after a detach; the first attach relies on the registrations made by loadAd
        // and AdViewListener.
        if (reregister) {
            AdManager.getInstance(getContext()).registerEvent(this, AdStatus.class);
            AdManager.getInstance(getContext()).registerEvent(this, AdEvent.class);
            reregister = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        AdManager.getInstance(getContext()).unregisterEvent(this);
        reregister = true;
    }
}
