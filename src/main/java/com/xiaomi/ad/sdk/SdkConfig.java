package com.xiaomi.ad.sdk;

import android.content.Context;

import com.xiaomi.ad.core.DebugController;
import com.xiaomi.ad.update.PluginLoader;
import com.xiaomi.ad.common.core.utils.AdLogger;

public class SdkConfig {

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static boolean useTestServer = false;

    public static boolean trackingEnabled = false;
    public static boolean sendEnabled = false;

    public static boolean personalized = false;
    public static String channel;
    public static int uiType = -1;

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

        if (appContext != null) {
            PluginLoader.getInstance(appContext).setUiType(SdkConfig.uiType);
        }
    }

    public static String getUpgradeUrl() {
        return useTestServer ? "http://test.ad.example/brand/sdkupgradenew" : "http://api.ad.example/brand/sdkupgradenew";
    }

    public static Context getContext() {
        return appContext;
    }
}
