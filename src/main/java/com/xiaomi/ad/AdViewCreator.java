/*
 * Builds one ad view on a background thread and reports it to a Listener on the main thread. start
 * runs run on a new thread, which asks AdManager to create the view and then polls until AdManager
 * reports it available. Results are posted to a main-looper Handler as ViewReadyRunnable or
 * ErrorRunnable, which read the listener field when they run.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xiaomi.ad.connection.AdManager;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdStatus;
import com.xiaomi.ad.model.AdType;

import org.json.JSONObject;

/**
 * Create the ad view, {@link Listener} will call if the view ready.
 *
 */
public class AdViewCreator implements Runnable {

    public static final String TAG = "AdViewCreator";

    /**
     * Upper bound, in milliseconds, for the polling in waitAvailable.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Package-visible so ViewReadyRunnable and ErrorRunnable can read it on the main thread.
     */
    Listener listener;

    private Handler handler;

    private AdType adType;

    private String positionId;

    private JSONObject extra;

    private Context appContext;

    private int style;

    public AdViewCreator(Context context, AdType adType, String positionId, JSONObject extra,
            int style) {
        // Only the application context is kept. A null context throws NullPointerException here.
        this.appContext = context.getApplicationContext();
        this.positionId = positionId;
        this.adType = adType;
        this.extra = extra;
        this.style = style;
        handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {

        try {
            AdManager connector = AdManager.getInstance(appContext);

            if (connector != null) {
                AdLogger.debug(TAG, "adInfo : " + adType.name() + " " + positionId);
                View view = connector.createAdView(adType, positionId, extra, style);
                AdLogger.debug(TAG, "view : " + adType.name() + " " + view);
                // The listener hears of the view only when it is non-null and becomes available
                // within the wait; otherwise nothing is posted.
                if (view != null && waitAvailable(view))
                    postView(view);
            } else {
                postError(AdStatus.ERROR_SDK_NOT_READY);
            }
        } catch (Exception e) {
            // Any exception from AdManager or view creation is reported as ERROR_UNKNOWN.
            postError(AdStatus.ERROR_UNKNOWN);
        }

    }

    private void postView(View view) {
        handler.post(new ViewReadyRunnable(this, view));
    }

    private void postError(AdStatus status) {
        handler.post(new ErrorRunnable(this, status));
    }

    private boolean waitAvailable(View view) {
        try {
            long startTime = System.currentTimeMillis();
            // Checks every 100 ms while no more than 5000 ms have passed, which gives about 51
            // checks before giving up.
            while (System.currentTimeMillis() - startTime <= TIMEOUT_MS) {
                if (AdManager.getInstance(appContext).isViewAvailable(view)) {
                    AdLogger.debug(TAG, "view : " + view + " is available");
                    return true;
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // An interruption during sleep or a failure in isViewAvailable also ends the wait with
            // false.
            AdLogger.error(TAG, "checkAvailability e : ", e);
        }
        AdLogger.debug(TAG, "time out!");
        return false;
    }

    public AdViewCreator setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void onViewReady(View view);

        void onError(AdStatus error);
    }

}
