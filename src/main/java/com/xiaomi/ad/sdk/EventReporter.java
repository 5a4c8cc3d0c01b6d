/*
 * Callback contract for reporting a named event against a Context.
 */
package com.xiaomi.ad.sdk;

import android.content.Context;

public interface EventReporter {
    public void report(Context context, String name);
}
