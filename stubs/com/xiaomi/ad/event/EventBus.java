package com.xiaomi.ad.event;

import com.xiaomi.ad.sdk.StatusListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the event bus of the SDK's "AdServer" plugin (not served). Subscribers register for
 * an event class (the SDK's AdStatus or AdEvent); an ad view posts to the subscriber whose hash code
 * it was created with. AdStatus events arrive as onErrorCode, AdEvent JSON as onErrorMessage.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, Set<Class<?>>> subscribers = new IdentityHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber, Class<?> eventClass) {
        Set<Class<?>> classes = subscribers.get(subscriber);
        if (classes == null) {
            subscribers.put(subscriber, classes = new HashSet<>());
        }
        classes.add(eventClass);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /** event is an Integer status code or a String of event JSON. */
    public void post(int target, Class<?> eventClass, Object event) {
        ArrayList<StatusListener> receivers = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Object, Set<Class<?>>> entry : subscribers.entrySet()) {
                if (entry.getKey().hashCode() == target && entry.getKey() instanceof StatusListener) {
                    for (Class<?> c : entry.getValue()) {
                        if (c == eventClass) {
                            receivers.add((StatusListener) entry.getKey());
                        }
                    }
                }
            }
        }
        for (StatusListener receiver : receivers) {
            if (event instanceof Integer) {
                receiver.onErrorCode((Integer) event);
            } else {
                receiver.onErrorMessage(String.valueOf(event));
            }
        }
    }
}
