/*
 * Lets debug broadcasts switch SDK flags at runtime. One shared instance owns a DebugReceiver and
 * the context it registers with. register() must run before any debug broadcast is delivered, and
 * unregister() undoes it. The receiver calls back into setStagingMode, so switching the test
 * server also relays a matching staging broadcast for analytics.
 */
package com.xiaomi.ad.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.ad.framework.core.utils.ContextUtils;
import com.xiaomi.ad.sdk.SdkConfig;

/**
 * Debug Controller
 */
public class DebugController {

    public static final String TAG = "Debugger";

    public static final String ACTION_DEBUG_ON = "com.xiaomi.ad.intent.DEBUG_ON";
    public static final String ACTION_DEBUG_OFF = "com.xiaomi.ad.intent.DEBUG_OFF";
    public static final String ACTION_STAGING_ON = "com.xiaomi.ad.intent.STAGING_ON";
    public static final String ACTION_STAGING_OFF = "com.xiaomi.ad.intent.STAGING_OFF";
    public static final String ACTION_AD_CONFIG = "com.xiaomi.ad.intent.AD_CONFIG";
    public static final String ACTION_MOCK_ON = "com.xiaomi.ad.intent.MOCK_ON";
    public static final String ACTION_MOCK_OFF = "com.xiaomi.ad.intent.MOCK_OFF";

    public static final String ACTION_ANALYTICS_STAGING_ON = "com.xiaomi.analytics.intent.STAGING_ON";
    public static final String ACTION_ANALYTICS_STAGING_OFF = "com.xiaomi.analytics.intent.STAGING_OFF";

    /**
     * Makes register and unregister idempotent, so the receiver is never registered twice or
     * unregistered while not registered.
     */
    private boolean registered = false;
    private Context context;

    private BroadcastReceiver receiver;

    private static DebugController instance;

    private DebugController(Context context) {
        // The receiver keeps a back reference to this controller, which lets the staging actions
        // reach setStagingMode.
        this.receiver = new DebugReceiver(this);
        this.context = ContextUtils.getAppContext(context);
    }

    public static synchronized DebugController getInstance(Context context) {
        if (instance == null) {
            instance = new DebugController(context);
        }
        return instance;
    }

    public void register() {
        if (!this.registered) {
            // The two analytics staging actions are not in this filter, so the broadcasts that
            // setStagingMode sends are not delivered back to this receiver.
            IntentFilter filter = new IntentFilter();

            filter.addAction(ACTION_DEBUG_ON);
            filter.addAction(ACTION_DEBUG_OFF);
            filter.addAction(ACTION_STAGING_ON);
            filter.addAction(ACTION_STAGING_OFF);
            filter.addAction(ACTION_AD_CONFIG);
            filter.addAction(ACTION_MOCK_ON);
            filter.addAction(ACTION_MOCK_OFF);

            // Only senders holding the app's signature permission (declared in its manifest) reach it.
            context.registerReceiver(this.receiver, filter, context.getPackageName() + ".permission.AD_DEBUG", null);
            this.registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            // Clearing the flag after unregistering allows a later register() call to register the
            // same receiver object again.
            context.unregisterReceiver(receiver);
            this.registered = false;
        }
    }

    /**
     * 开启或关闭测试服务器。
     *
     * @param enable true：开启。false：关闭
     */
    void setStagingMode(boolean enable) {
        // The server flag is set before the broadcast goes out, so the in-process switch happens
        // whether or not anything receives the relay. For example, STAGING_ON sets useTestServer
        // to true and then sends the analytics STAGING_ON action.
        SdkConfig.useTestServer = enable;
        if (enable) {
            Intent intent = new Intent();
            intent.setAction(ACTION_ANALYTICS_STAGING_ON);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(ACTION_ANALYTICS_STAGING_OFF);
            context.sendBroadcast(intent);
        }

    }
}
