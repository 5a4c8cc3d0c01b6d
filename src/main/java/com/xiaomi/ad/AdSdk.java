/*
 * Sets up the ad SDK once per process. It checks its arguments and thread, stores the application
 * context and configures SdkConfig, then loads plugins, wraps the calling thread's crash handler
 * and starts the daily report thread. The remaining static methods only toggle logging,
 * test-server and channel settings in SdkConfig and AdLogger.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.core.LogLevel;
import com.xiaomi.ad.core.ModuleVersionStore;
import com.xiaomi.ad.update.PluginLoader;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.framework.core.utils.ContextUtils;
import com.xiaomi.ad.internal.core.util.crash.ExceptionHandler;
import com.xiaomi.ad.sdk.SdkConfig;
import com.xiaomi.ad.sdk.SdkContext;

/**
 * The init and some action before request class.
 *
 */
public class AdSdk {

    public static final int VERSION = 1;

    /**
     * Null until init succeeds; DailyReportThread reads it directly.
     */
    static Context appContext;

    public static void init(Context context, String appid) {
        if (context == null)
            throw new IllegalArgumentException("context can not be null");
        if (TextUtils.isEmpty(appid))
            throw new IllegalArgumentException("appId can not be empty");
        Thread current = Thread.currentThread();
        // This check runs before the already-initialised test, so a call from a background thread
        // throws even after a successful init.
        if (!ContextUtils.isMainThread(current)) {
            throw new RuntimeException("initialize method must run in main thread");
        }
        // Later calls return silently, so an appid passed after the first init is ignored.
        if (appContext != null)
            return;
        // Stored before startDailyReport runs, so the report thread sees a non-null context.
        appContext = context.getApplicationContext();
        SdkContext.setContext(appContext);
        SdkConfig.init(true, appid);
        initPlugins(appContext);
        // The previous handler is passed into the new one, and only the current (main) thread's
        // handler is replaced.
        current.setUncaughtExceptionHandler(new ExceptionHandler(current.getUncaughtExceptionHandler()));
        startDailyReport(appid);
    }

    public static void setLogLevel(LogLevel level) {
        // A null level leaves the current log level unchanged.
        if (level == null)
            return;
        AdLogger.setLevel(level.getLevel());
    }

    public static void enableLogging() {
        AdLogger.enableDebug();
        SdkConfig.debugEnabled = true;
    }

    public static void enableTestMode() {
        SdkConfig.useTestServer = true;
    }

    public static void setChannel(int channel) {
        SdkConfig.setUiType(channel);
    }

    private static void initPlugins(Context context) {
        PluginLoader.getInstance(context).load(false);
        ModuleVersionStore.setSdkVersion(context, VERSION);
    }

    private static void startDailyReport(String appId) {
        new DailyReportThread(appId).start();
    }

}
