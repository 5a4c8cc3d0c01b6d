/*
 * Holds the SDK's shared Context, which every read passes through ContextUtils.getAppContext. Also
 * holds a Handler bound to the main looper for posting work to the UI thread. setContext must run
 * before any getContext caller.
 */
package com.xiaomi.ad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.framework.core.utils.ContextUtils;

public class SdkContext {

    private static volatile Context context;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private SdkContext() {
    }

    public static void setContext(Context context) {
        SdkContext.context = context;
    }

    public static Context getContext() {
        return ContextUtils.getAppContext(context);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

}
