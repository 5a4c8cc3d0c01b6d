/*
 * Wraps the previous uncaught-exception handler so that crashes whose stack passes through the SDK
 * are also sent to the tracker. The crash is always handed on afterwards, so the app's usual crash
 * behaviour stays in place.
 */
package com.xiaomi.ad.internal.core.util.crash;

import com.xiaomi.ad.core.Tracker;
import com.xiaomi.ad.sdk.SdkContext;

/**
 * Records crashes that pass through the SDK's code with the tracker, then hands every crash on to
 * the handler it wraps.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String SDK_PACKAGE = "com.xiaomi.ad.";

    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Reporting is skipped when the SDK has no context yet, because the tracker needs one.
        if (fromSdk(throwable) && SdkContext.getContext() != null) {
            Tracker.getInstance().logError(SdkContext.getContext(), "crash", thread.getName(), throwable);
        }
        if (previous != null) {
            // Without this the process would not get the default crash handling, such as being
            // shut down.
            previous.uncaughtException(thread, throwable);
        }
    }

    private static boolean fromSdk(Throwable throwable) {
        // Walks the whole cause chain, so an app exception that wraps an SDK exception still
        // counts.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                // The trailing dot in the prefix keeps packages that merely start with the same
                // letters from matching.
                if (element.getClassName().startsWith(SDK_PACKAGE)) {
                    return true;
                }
            }
        }
        return false;
    }
}
