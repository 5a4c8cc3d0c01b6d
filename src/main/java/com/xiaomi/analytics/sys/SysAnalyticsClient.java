package com.xiaomi.analytics.sys;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.analytics.service.IAnalytics;

/**
 * Client of the system analytics service: binds to it once and hands it events. Callers wait for
 * the binding, so they must not run on the main thread, where the binding arrives.
 */
public class SysAnalyticsClient {
    private static final String TAG = "Analytics-SysAnalytics";
    public static final String SERVICE_ACTION = "com.analytics.service.ANALYTICS";
    public static final String SERVICE_PACKAGE = "com.analytics.service";
    private static final long WAIT_MS = 10000;

    final Object lock = new Object();
    volatile boolean connected;
    volatile IAnalytics service;
    private final Context context;
    private boolean bound;

    public SysAnalyticsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Binds if not yet bound and waits until the service is connected; null if it does not come in time. */
    public IAnalytics waitForService() {
        synchronized (lock) {
            if (!bound) {
                Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
                bound = context.bindService(intent, new SysServiceConnection(this), Context.BIND_AUTO_CREATE);
            }
            long end = System.currentTimeMillis() + WAIT_MS;
            try {
                for (long left = WAIT_MS; bound && !connected && left > 0; left = end - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return connected ? service : null;
        }
    }

    /** Hands the event to the service; false when it is not reachable. */
    public boolean trackEvent(String event) {
        IAnalytics analytics = waitForService();
        if (analytics == null) {
            return false;
        }
        try {
            analytics.trackEvent(event);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "trackEvent", e);
            return false;
        }
    }
}
