/*
 * Process-wide gateway to an ad server loaded as a plugin. Plugin classes are reached by name
 * through the plugin's class loader and called by reflection. The plugin handle and the server
 * object are loaded lazily. The constructor, requestAd, getVersion and both event methods retry
 * loading until both are set. requestAd passes the request as a JSON string to the server's getAd
 * and wraps the reply in an AdResponse. The event and view methods call static methods on plugin
 * classes. Failures are logged and become null, false, 0 or a plain return instead of being
 * thrown.
 */
package com.xiaomi.ad.connection;

import android.content.Context;
import android.view.View;

import com.xiaomi.ad.update.AdConstants;
import com.xiaomi.ad.update.PluginHandle;
import com.xiaomi.ad.update.PluginLoader;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.framework.core.utils.ContextUtils;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdType;
import com.xiaomi.ad.sdk.model.AdRequest;
import com.xiaomi.ad.sdk.model.AdResponse;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class AdManager {


    private static final String ADSERVER_CLASS_NAME = "com.xiaomi.ad.server.AdServer";
    private static final String TAG = AdManager.class.getSimpleName();
    private static final String AD_VIEW_FACTORY_CLASS_NAME = "com.xiaomi.ad.ui.AdViewFactory";
    private final static String EVENT_BUS_CLASS_NAME = "com.xiaomi.ad.event.EventBus";

    /**
     * Set once, under the class lock, in getInstance.
     */
    private static volatile AdManager instance;
    private Context context;
    private Object adServer;
    private PluginHandle pluginHandle;

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls return that
     * instance whatever context they pass.
     */
    public synchronized static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * If loading fails here, the instance is still created and later calls retry.
     */
    private AdManager(Context context) {
        this.context = ContextUtils.getAppContext(context);
        ensureInit();
    }

    /**
     * Returns null when no plugin is loaded, when the reflective call fails, or when the reply is
     * not valid JSON. The catch takes any Throwable, so linkage errors from plugin classes are
     * also turned into null.
     */
    public AdResponse requestAd(AdRequest request) {
        try {
            AdLogger.d(TAG, "getAd ");
            ensureInit();
            if (pluginHandle == null) {
                AdLogger.d(TAG, "no ad server.");
                return null;
            }
            // getDeclaredMethod finds getAd only if AdServer itself declares it, not if it is
            // inherited.
            Class<?> adServerClz = pluginHandle.getClassLoader().loadClass(ADSERVER_CLASS_NAME);
            Method adGetAd = adServerClz.getDeclaredMethod("getAd", String.class);
            String adRsp = (String) adGetAd.invoke(adServer, request.toJsonString());
            AdLogger.d(TAG, "getAd " + adRsp);
            return new AdResponse(new JSONObject(adRsp));
        } catch (Throwable exp) {
            AdLogger.e(TAG, "getAd", exp);
            return null;
        }
    }

    /**
     * 0 also stands for no plugin loaded.
     */
    public int getVersion () {
        ensureInit();
        return pluginHandle != null ? pluginHandle.getVersion() : 0;
    }

    /**
     * Gets the plugin EventBus's default instance and registers the subscriber for the given event
     * class. The bus class is loaded once for each of the two reflective calls.
     */
    public void registerEvent(Object subscriber, Class<?> events) {
        try {
            AdLogger.d(TAG, "registerEvent");
            ensureInit();
            if (pluginHandle == null) {
                AdLogger.d(TAG, "no ad server.");
                return;
            }

            Object eventBus = pluginHandle.getClassLoader().loadClass(EVENT_BUS_CLASS_NAME).getMethod("getDefault").invoke(null);
            pluginHandle.getClassLoader().loadClass(EVENT_BUS_CLASS_NAME).getMethod("register", Object.class, Class.class).invoke(eventBus, subscriber, events);
        } catch (Exception exp) {
            AdLogger.e(TAG, "registerEvent", exp);
        }
    }


    public void unregisterEvent(Object subscriber) {
        try {
            AdLogger.d(TAG, "unregisterEvent");
            ensureInit();
            if (pluginHandle == null) {
                AdLogger.d(TAG, "no ad server.");
                return;
            }

            Object eventBus = pluginHandle.getClassLoader().loadClass(EVENT_BUS_CLASS_NAME).getMethod("getDefault").invoke(null);
            pluginHandle.getClassLoader().loadClass(EVENT_BUS_CLASS_NAME).getMethod("unregister", Object.class).invoke(eventBus, subscriber);
        } catch (Exception exp) {
            AdLogger.e(TAG, "unregisterEvent", exp);
        }
    }

    /**
     * Unlike requestAd, this does not call ensureInit. If no plugin is loaded, the call fails
     * inside the try and false is returned.
     */
    public boolean isViewAvailable(View adView) {
        try {
            return (Boolean) pluginHandle.getClassLoader().loadClass(AD_VIEW_FACTORY_CLASS_NAME).getMethod("getViewAvailability", View.class).invoke(null, adView);
        } catch (Exception e) {
            AdLogger.e(TAG, "getViewAvailability e : ", e);
            return false;
        }
    }
    /**
     * Skips ensureInit like isViewAvailable. adData is passed as its JSON string, and any failure
     * is logged and yields null.
     */
    public View createActivityView(AdData adData, int adType ,JSONObject adSource, int themeId){
        try {
            View adView = (View) pluginHandle.getClassLoader().loadClass(AD_VIEW_FACTORY_CLASS_NAME).getMethod("createActivityView",
                    Context.class, int.class,  String.class, JSONObject.class, int.class)
                    .invoke(null, context, adType, adData.toJsonString(), adSource, themeId);
            return adView;
        } catch (Exception e) {
            AdLogger.e(TAG, "createAdView", e);
        }
        return null;
    }

    /**
     * The plugin method takes an int, so the enum is passed as adType.getCode(). A missing plugin
     * or any reflective failure yields null.
     */
    public View createAdView(AdType adType, String adSlotId, JSONObject adSource, int themeId) {
        try {
            View adView = (View) pluginHandle.getClassLoader().loadClass(AD_VIEW_FACTORY_CLASS_NAME).getMethod("createAdView",
                    Context.class, int.class, String.class, JSONObject.class, int.class)
                    .invoke(null, context, adType.getCode(), adSlotId, adSource, themeId);
            return adView;
        } catch (Exception e) {
            AdLogger.e(TAG, "createAdView", e);
        }
        return null;
    }

    /**
     * Returns early only when both the handle and the server exist. A handle without a server
     * makes each guarded call reload the plugin.
     */
    private void ensureInit() {
        if (pluginHandle != null && adServer != null) {
            return;
        }
        init();
    }

    // Loads the AdServer plugin and obtains its singleton through reflection.
    private void init() {
        try {
            pluginHandle = PluginLoader.getInstance(context).load(new PluginLoader.PluginRequest(AdConstants.AD_SERVER_NAME));
            // pluginHandle keeps the returned handle even when its class loader is null. Because
            // adServer stays null, ensureInit will try again later.
            if (pluginHandle == null || pluginHandle.getClassLoader() == null) {
                return;
            }
            Class<?> adServerClz = pluginHandle.getClassLoader().loadClass(ADSERVER_CLASS_NAME);
            Method adGetInstance = adServerClz.getMethod("getInstance", Context.class);
            // getInstance is static, so the receiver passed is null.
            adServer = adGetInstance.invoke(null, context);
        } catch (Exception exp) {
            AdLogger.e(TAG, "init", exp);
        }
    }
}
