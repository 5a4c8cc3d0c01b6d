/*
 * Requests ads for one position through AdConnection and hands the parsed result back on the main
 * thread. Each AdLoader owns one AdRequest, which the setters and requestAd fill in. It also owns
 * one AdServerListenerImpl, which receives the server reply and calls notifyAds or notifyError.
 * Those two post dispatch tasks to a main-looper Handler for the LoadCallback.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.connection.AdCallback;
import com.xiaomi.ad.connection.AdConnection;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdStatus;
import com.xiaomi.ad.model.AdType;
import com.xiaomi.ad.sdk.model.AdRequest;

import java.util.List;

/**
 * Load native ad data, {@link LoadCallback} will call if the data ready.
 *
 */
public class AdLoader {

    static final String TAG = AdLoader.class.getSimpleName();

    /**
     * Set through setListener and left null until then.
     */
    LoadCallback listener;

    private Context appContext;

    private Handler handler;

    private AdCallback serverListener;

    private AdRequest adRequest;

    private AdType adType;

    public AdLoader(Context context) {
        this.adType = AdType.AD_NATIVE;
        // Bound to the main looper whatever thread builds the loader, so posted tasks run on the
        // main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.serverListener = new AdServerListenerImpl(this);
        this.appContext = context;
        // One request object is reused for every requestAd call, so orientation, timeout and type
        // set earlier carry over to later requests.
        this.adRequest = new AdRequest();
    }

    public AdLoader(Context context, AdType adType) {
        this(context);
        // Replaces the AD_NATIVE default set by the one-argument constructor.
        this.adType = adType;
    }

    public void requestAd(String positionId, int count) {

        // Call setOrientation and setTimeout before this, since the connection is built from the
        // request as it stands here.
        adRequest.setAdType(adType).setPos(positionId).setAdCount(count);

        sendRequest();
    }

    private void sendRequest() {
        // Each call makes a new connection, but replies from every call go to the same
        // serverListener.
        new AdConnection(appContext, adRequest, serverListener).load();
    }

    public AdLoader setListener(LoadCallback listener) {
        this.listener = listener;
        return this;
    }

    public AdLoader setOrientation(int orientation) {
        adRequest.setOrientation(orientation);
        return this;
    }

    public AdLoader setTimeout(int timeout) {
        adRequest.setTimeout(timeout);
        return this;
    }

    // when error occurs, invoke in main thread.
    void notifyError(AdStatus error) {
        handler.post(new ErrorDispatchTask(this, error));
    }

    // when success, invoke in main thread.
    void notifyAds(List<AdData> nativeAds) {
        AdLogger.debug(TAG, "post");
        handler.post(new ListDispatchTask(this, nativeAds));
    }

    public interface LoadCallback {

        public void onAdsLoaded(List<AdData> ads);

        public void onError(AdStatus error);
    }

}
