/*
 * Forwards events and errors to a tracker implementation that is looked up at runtime by class
 * name. Each call resolves the class, from the plugin's class loader when SdkConfig.usePlugin is
 * set and otherwise with Class.forName. It then invokes the public static getInstance() and a
 * tracking method with a fixed signature, all through reflection. logEventDetail and logError
 * catch any Throwable; logEvent catches only Exception. Caught failures are logged through
 * AdLogger instead of being passed to the caller.
 */
package com.xiaomi.ad.core;

import android.content.Context;

import com.xiaomi.ad.update.AdConstants;
import com.xiaomi.ad.update.PluginLoader;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.framework.core.utils.CryptoUtils;
import com.xiaomi.ad.sdk.EventLogger;
import com.xiaomi.ad.sdk.SdkConfig;

/**
 * Tracker for framework to track events and errors.
 */
public class Tracker implements EventLogger {
    private static final String TAG = "Tracker";

    private static final String TRACKER_IMPL_CLASS = "com.xiaomi.ad.server.TrackerImpl";
    private static final Tracker INSTANCE = new Tracker();

    private Tracker() {
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is cached: the plugin request and class lookup run on every tracking call. A missing
     * class surfaces as ClassNotFoundException, which the callers catch.
     */
    private Class<?> loadTrackerClass(Context context) throws ClassNotFoundException {
        Class<?> loggerClass;
        if (SdkConfig.usePlugin) {
            // load the tracker implementation from the plugin's class loader
            loggerClass = PluginLoader.getInstance(context).load(new PluginLoader.PluginRequest(AdConstants.AD_SERVER_NAME))
                    .getClassLoader().loadClass(TRACKER_IMPL_CLASS);
        } else {
            loggerClass = Class.forName(TRACKER_IMPL_CLASS);
        }
        return loggerClass;
    }

    @Override
    public void logEventDetail(Context context, String category, String message) {
        try {
            Class<?> loggerClass = loadTrackerClass(context);
            // The static getInstance() is invoked with a null receiver. getMethod finds only
            // public methods, so it must be public and take no arguments.
            Object trackerInstance = loggerClass.getMethod("getInstance").invoke(null);

            // The parameter types must match (Context, String, String) exactly, or
            // NoSuchMethodException is thrown and logged below.
            loggerClass.getMethod("trackMessage",
                    new Class[]{Context.class, String.class, String.class}).invoke(trackerInstance,
                    context, category, message);
        } catch (Throwable throwable) {
            AdLogger.error(TAG, String.format("trackMessage exception, tag:%s, message:%s", category, message), throwable);
        }
    }

    @Override
    public void logError(Context context, String category, String action, Throwable throwable) {
        try {
            Class<?> loggerClass = loadTrackerClass(context);
            Object trackerInstance = loggerClass.getMethod("getInstance").invoke(null);

            loggerClass.getMethod("trackException", new Class[]{Context.class, String.class, String.class, Throwable.class}).invoke(trackerInstance, context, category, action, throwable);
        } catch (Throwable e) {
            // The log message carries the original throwable as text from
            // CryptoUtils.throwableToString, while the reflection failure is passed as the logged
            // exception.
            AdLogger.error(TAG, String.format("trackException exception, tag: %s, message: %s, exception: %s", category, action, CryptoUtils.throwableToString(throwable)), e);
        }
    }

    @Override
    public void logEvent(Context context, String metricName) {
        try {
            Class<?> loggerClass = loadTrackerClass(context);
            Object trackerInstance = loggerClass.getMethod("getInstance").invoke(null);
            // logEvent catches only Exception, so an Error such as NoClassDefFoundError from
            // loading passes to the caller.
            loggerClass.getMethod("trackEvent", new Class[] { Context.class, String.class }).
                    invoke(trackerInstance, context, metricName);
        } catch (Exception e) {
            AdLogger.error(TAG, "trackEvent", e);
        }
    }
}
