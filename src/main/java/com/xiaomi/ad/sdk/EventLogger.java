/*
 * Callback contract for logging an SDK event, an event with a detail string, or an error with its
 * throwable, each against a Context.
 */
package com.xiaomi.ad.sdk;

import android.content.Context;

public interface EventLogger {
    public void logEvent(Context context, String event);
    public void logEventDetail(Context context, String event, String detail);
    public void logError(Context context, String event, String name, Throwable throwable);
}
