/*
 * Turns received debug actions into changes of static SdkConfig flags, or into staging calls on
 * the owning DebugController. Every non-null intent's action is logged first. An action that
 * matches none of the branches leaves all state unchanged.
 */
package com.xiaomi.ad.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.sdk.SdkConfig;

/**
 * Debug message receiver.
 */
class DebugReceiver extends BroadcastReceiver {
    final DebugController controller;

    DebugReceiver(DebugController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            AdLogger.debug(DebugController.TAG, "action = " + action);
            // Only the ON branch calls AdLogger.updateDebugState(); the OFF branch just clears the
            // flag.
            if (DebugController.ACTION_DEBUG_ON.equals(action)) {
                SdkConfig.debugEnabled = true;
                AdLogger.updateDebugState();
            } else if (DebugController.ACTION_DEBUG_OFF.equals(action)) {
                SdkConfig.debugEnabled = false;
            } else if (DebugController.ACTION_STAGING_ON.equals(action)) {
                // Staging goes through the controller rather than setting the flag here, because
                // the controller also relays the analytics broadcast.
                controller.setStagingMode(true);
            } else if (DebugController.ACTION_STAGING_OFF.equals(action)) {
                controller.setStagingMode(false);
            } else if (DebugController.ACTION_MOCK_ON.equals(action)) {
                SdkConfig.mockEnabled = true;
            } else if (DebugController.ACTION_MOCK_OFF.equals(action)) {
                SdkConfig.mockEnabled = false;
            }
        }
    }
}
