/*
 * Opens one WebSocket on the first subscribe, at the Parse server address with http changed to ws.
 * On open it sends connect with the application id and any client key, and only the server's
 * connected reply sends subscribe for every held query. A closed or failed socket is dropped, and
 * the next subscribe reconnects and resubscribes all queries. Replies reach their handlings by
 * request id.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for Parse LiveQuery's Android client (not served), written from the LiveQuery
 * protocol: one WebSocket to the LiveQuery server at the Parse server's address (ws in place of
 * http), a connect message with the application id, then subscribe and unsubscribe messages per
 * query; create events come back as ParseObjects of the query's class.
 */
public class ParseLiveQueryClient {

    public static class Factory {
        public static ParseLiveQueryClient getClient(OkHttp3SocketClientFactory socketFactory) {
            return new ParseLiveQueryClient(socketFactory);
        }
    }

    private final OkHttp3SocketClientFactory socketFactory;
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    private int lastRequestId;
    private WebSocket socket;
    private boolean connected;

    private ParseLiveQueryClient(OkHttp3SocketClientFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(++lastRequestId, query);
        subscriptions.put(handling.requestId, handling);
        if (connected) {
            socket.send(subscribeMessage(handling));
        } else if (socket == null) {
            connect();
        }
        return handling;
    }

    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        Iterator<SubscriptionHandling<?>> it = subscriptions.values().iterator();
        while (it.hasNext()) {
            SubscriptionHandling<?> handling = it.next();
            if (handling.query == query) {
                it.remove();
                if (connected) socket.send(message("unsubscribe", handling.requestId).toString());
            }
        }
    }

    private void connect() {
        String url = ParsePlugins.get().configuration().server.replaceFirst("^http", "ws");
        socket = socketFactory.open(url, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                JSONObject connect = message("connect", null);
                try {
                    connect.put("applicationId", ParsePlugins.get().applicationId());
                    connect.putOpt("clientKey", ParsePlugins.get().clientKey());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                webSocket.send(connect.toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    received(webSocket, new JSONObject(text));
                } catch (JSONException e) {
                    PLog.w("ParseLiveQueryClient", "unreadable message " + text, e);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                PLog.w("ParseLiveQueryClient", "connection failed", t);
                closed(webSocket);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed(webSocket);
            }
        });
    }

    /** A lost connection is opened again at the next subscribe, with every query still held. */
    private synchronized void closed(WebSocket webSocket) {
        if (socket == webSocket) {
            socket = null;
            connected = false;
        }
    }

    private void received(WebSocket webSocket, JSONObject message) throws JSONException {
        String op = message.getString("op");
        SubscriptionHandling<?> handling;
        synchronized (this) {
            if (webSocket != socket) return;
            if ("connected".equals(op)) {
                connected = true;
                for (SubscriptionHandling<?> each : subscriptions.values()) {
                    webSocket.send(subscribeMessage(each));
                }
                return;
            }
            handling = subscriptions.get(message.optInt("requestId", -1));
        }
        if (handling == null) {
            if ("error".equals(op)) PLog.w("ParseLiveQueryClient", message.toString());
        } else if ("subscribed".equals(op)) {
            handling.onSubscribed();
        } else if ("create".equals(op)) {
            JSONObject object = message.getJSONObject("object");
            handling.onCreate(ParseObject.fromJSON(object, handling.query.getClassName(), ParseDecoder.get()));
        }
    }

    private static String subscribeMessage(SubscriptionHandling<?> handling) {
        JSONObject state = handling.query.getBuilder().build().toJSON(PointerEncoder.get());
        JSONObject query = new JSONObject();
        JSONObject message = message("subscribe", handling.requestId);
        try {
            query.put("className", state.get("className"));
            query.put("where", state.get("where"));
            message.put("query", query);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return message.toString();
    }

    private static JSONObject message(String op, Integer requestId) {
        try {
            return new JSONObject().put("op", op).putOpt("requestId", requestId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
