package com.xiaomi.ad.update;

import android.content.Context;

import com.xiaomi.ad.AdSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the plugin modules the SDK reaches by reflection (the "AdServer" module: ad server,
 * view factory, event bus, tracker). The modules ship inside the app, so they are loaded through
 * the app's own class loader, at the SDK's version; each is loaded once.
 */
public class PluginLoader {
    private static PluginLoader instance;

    private final Map<String, PluginHandle> handles = new HashMap<>();
    private int uiType = -1;

    public static synchronized PluginLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    private PluginLoader() {
    }

    /** Loads the ad server module ahead of its first use; reload drops the modules loaded so far. */
    public synchronized void load(boolean reload) {
        if (reload) {
            handles.clear();
        }
        load(new PluginRequest(AdConstants.AD_SERVER_NAME));
    }

    public synchronized PluginHandle load(PluginRequest request) {
        PluginHandle handle = handles.get(request.name);
        if (handle == null) {
            handle = new PluginHandle(PluginLoader.class.getClassLoader(), AdSdk.VERSION);
            handles.put(request.name, handle);
        }
        return handle;
    }

    /** The UI type (the app's channel) the modules are to use. */
    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public static class PluginRequest {
        final String name;

        public PluginRequest(String name) {
            this.name = name;
        }
    }
}
