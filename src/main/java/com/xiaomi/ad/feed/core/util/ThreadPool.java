package com.xiaomi.ad.feed.core.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's ad requests off the calling thread.
 */
public final class ThreadPool {
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private ThreadPool() {
    }
}
