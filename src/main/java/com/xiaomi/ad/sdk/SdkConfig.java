/*
 * Holds process-wide static settings for the SDK: server choice, debug and personalization flags,
 * channel, UI type and the statistics and upgrade endpoints. init is the only code here that fills
 * appContext, taking it from SdkContext, so SdkContext.setContext must run before init. init must
 * in turn run before setUiType can forward the UI type to the plugin loader.
 */
package com.xiaomi.ad.sdk;

import android.content.Context;

import com.xiaomi.ad.core.DebugController;
import com.xiaomi.ad.update.PluginLoader;
import com.xiaomi.ad.framework.core.utils.AdLogger;

public class SdkConfig {

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static boolean useTestServer = false;

    public static boolean debugEnabled = false;
    public static boolean mockEnabled = false;

    public static boolean personalized = false;
    public static String channel;
    public static int uiType = -1;
    public static boolean usePlugin = true;

    // Hosts the SDK calls (statistics ping, SDK upgrade): this machine, where a stand-in answers.
    public static String statsUrl = "http://127.0.0.1:8094/1px.gif?";
    public static String upgradeUrl = "http://127.0.0.1:8094/brand/sdkupgradenew";
    public static String testUpgradeUrl = "http://127.0.0.1:8095/brand/sdkupgradenew";

    private static Context appContext = null;

    public static void init(boolean personalized, String channel) {
        appContext = SdkContext.getContext();
        SdkConfig.personalized = personalized;
        SdkConfig.channel = channel;
        DebugController.getInstance(appContext).register();
    }

    public static void setLogLevel(int level) {
        AdLogger.setLogLevel(level);
    }

    public static void setUiType(int uiType) {
        SdkConfig.uiType = uiType;

        // Before init, appContext is null, so the new UI type is only stored here and is not
        // pushed to the plugin loader.
        if (appContext != null) {
            PluginLoader.getInstance(appContext).setUiType(SdkConfig.uiType);
        }
    }

    public static String getUpgradeUrl() {
        // Returns the test upgrade endpoint while useTestServer is true, and the regular one
        // otherwise.
        return useTestServer ? testUpgradeUrl : upgradeUrl;
    }

    public static Context getContext() {
        return appContext;
    }
}
