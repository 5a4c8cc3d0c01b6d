package com.xiaomi.ad.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the event tracker of the SDK's "AdServer" plugin (not served): it keeps what it is
 * told, one line per call, in records.
 */
public class TrackerImpl {
    private static final TrackerImpl INSTANCE = new TrackerImpl();

    public final List<String> records = new ArrayList<>();

    public static TrackerImpl getInstance() {
        return INSTANCE;
    }

    public synchronized void trackEvent(Context context, String event) {
        records.add("event " + event);
    }

    public synchronized void trackMessage(Context context, String category, String message) {
        records.add("message " + category + " " + message);
    }

    public synchronized void trackException(Context context, String category, String action, Throwable t) {
        records.add("exception " + category + " " + action + " " + t);
    }
}
