/*
 * Sends the SDK's messages to android.util.Log, filtered by a shared threshold and a debug switch
 * that both live in static fields. Any thread may change them through the setters, and each
 * logging call reads them at the moment it runs. Every tag gets the same prefix, so all SDK output
 * can be picked out by that prefix. The short names d and e do the same as debug and error.
 */
package com.xiaomi.ad.framework.core.utils;

import android.util.Log;

import com.xiaomi.ad.core.LogLevel;
import com.xiaomi.ad.sdk.SdkConfig;

/**
 * The SDK's log. A message goes to android.util.Log when its level is at or below the level set
 * (errors only by default), or always once debugging is on.
 */
public final class AdLogger {
    private static final String PREFIX = "MiAd-";

    /**
     * The threshold: a message passes when its LogLevel's number is not greater than this one.
     * Volatile so that a change made on one thread is seen by loggers on others.
     */
    private static volatile int level = LogLevel.ERROR.getLevel();
    /**
     * Overrides the threshold while true. enableDebug only ever sets it, but updateDebugState can
     * also turn it off again.
     */
    private static volatile boolean debugEnabled;

    private AdLogger() {
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void setLogLevel(int logLevel) {
        setLevel(logLevel);
    }

    public static void enableDebug() {
        debugEnabled = true;
    }

    /** Debugging follows the SDK's debug switch, which the DEBUG_ON broadcast turns on. */
    public static void updateDebugState() {
        // Copies the SDK flag once; a later change to SdkConfig.debugEnabled has no effect here
        // until this is called again.
        debugEnabled = SdkConfig.debugEnabled;
    }

    private static boolean allows(LogLevel messageLevel) {
        // Debug mode is checked first, so once it is on every level is logged whatever the
        // threshold.
        return debugEnabled || messageLevel.getLevel() <= level;
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (allows(LogLevel.ERROR)) Log.e(PREFIX + tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (allows(LogLevel.WARN)) Log.w(PREFIX + tag, msg, t);
    }

    public static void log(String tag, String msg) {
        // Has no overload with a Throwable; use warn or error to log a stack trace.
        if (allows(LogLevel.INFO)) Log.i(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (allows(LogLevel.DEBUG)) Log.d(PREFIX + tag, msg, t);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
