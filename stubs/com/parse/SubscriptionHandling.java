package com.parse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Parse LiveQuery's Android client (not served): one subscribed query and the
 * callbacks for its confirmation and its create events.
 */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE
    }

    public interface HandleSubscribeCallback<T extends ParseObject> {
        void onSubscribe(ParseQuery<T> query);
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    final int requestId;
    final ParseQuery<T> query;
    private final List<HandleSubscribeCallback<T>> subscribeCallbacks = new CopyOnWriteArrayList<>();
    private final List<HandleEventCallback<T>> createCallbacks = new CopyOnWriteArrayList<>();
    private volatile boolean subscribed;

    SubscriptionHandling(int requestId, ParseQuery<T> query) {
        this.requestId = requestId;
        this.query = query;
    }

    /** A callback added after the server confirmed the subscription runs at once. */
    public SubscriptionHandling<T> handleSubscribe(HandleSubscribeCallback<T> callback) {
        subscribeCallbacks.add(callback);
        if (subscribed) callback.onSubscribe(query);
        return this;
    }

    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        createCallbacks.add(callback);
        return this;
    }

    void onSubscribed() {
        subscribed = true;
        for (HandleSubscribeCallback<T> callback : subscribeCallbacks) callback.onSubscribe(query);
    }

    void onCreate(ParseObject object) {
        for (HandleEventCallback<T> callback : createCallbacks) callback.onEvent(query, (T) object);
    }
}
