package com.parse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for Parse LiveQuery's Android client (not served): opens the client's WebSockets with
 * the OkHttp 3 client it is given.
 */
public class OkHttp3SocketClientFactory {

    private final OkHttpClient client;

    public OkHttp3SocketClientFactory(OkHttpClient client) {
        this.client = client;
    }

    WebSocket open(String url, WebSocketListener listener) {
        return client.newWebSocket(new Request.Builder().url(url).build(), listener);
    }
}
