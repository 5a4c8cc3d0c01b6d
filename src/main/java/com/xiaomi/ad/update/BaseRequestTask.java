/*
 * Template for one blocking form POST to an SDK server. execute asks isEnabled first, then lets
 * the subclass fill a RequestParams with the URL and parameters, given the current network type.
 * It sends them URL-encoded as UTF-8, reads the whole body on HTTP 200 and hands it to
 * parseResponse. Any failure is logged and turned into a null result, so callers check for null
 * and never get an exception.
 */
package com.xiaomi.ad.update;

import android.content.Context;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.framework.core.utils.NetworkUtils;
import com.xiaomi.ad.internal.core.util.AdConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to an SDK server: the subclass fills in the address and form parameters, the task
 * posts them and the subclass reads the answer. It blocks the calling thread.
 */
public abstract class BaseRequestTask {
    private static final String TAG = "BaseRequestTask";
    /**
     * 2 x 1500 = 3000 ms, applied separately to connecting and to reading, so one call can wait
     * more than 3 s in total.
     */
    static final int TIMEOUT_MS = AdConfig.BASE_TIMEOUT * 2;

    protected abstract boolean isEnabled();

    protected abstract void fillRequest(RequestParams request, int netType);

    protected abstract ResponseResult parseResponse(String response);

    /** The server's answer, or null when the task is disabled, the request fails or the answer is unreadable. */
    public ResponseResult execute(Context context) {
        if (!isEnabled()) {
            return null;
        }
        RequestParams request = new RequestParams();
        // The network type is sent as the enum's ordinal, so reordering NetworkType's constants
        // changes the number the server gets.
        fillRequest(request, NetworkUtils.getNetworkType(context).ordinal());
        HttpURLConnection connection = null;
        try {
            // fillRequest must set request.url; if it is left null the URL constructor throws, and
            // the catch below returns null.
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body stream is closed before the response code is asked for, which completes the
            // upload.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.encode().getBytes("UTF-8"));
            }
            // Only 200 is accepted; any other status, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdLogger.error(TAG, "status " + connection.getResponseCode() + " from " + request.url);
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // parseResponse may itself return null for an answer it cannot use.
            return parseResponse(body.toString("UTF-8"));
        } catch (Exception e) {
            AdLogger.error(TAG, "execute " + request.url, e);
            return null;
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class RequestParams {
        public String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public void addParam(String key, String value) {
            // Stores null as "", so encode never meets a null value. Adding a key twice keeps the
            // later value at the key's first position, since a LinkedHashMap keeps insertion order
            // when a key is put again.
            params.put(key, value == null ? "" : value);
        }

        String encode() throws Exception {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding turns spaces into '+'. For example, addParam("a", "x y") and then
                // addParam("b", null) encode as a=x+y&b=.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            // Shows the parameters unencoded, for logging.
            return url + " " + params;
        }
    }

    public static class ResponseResult {
        /** Where the new SDK can be fetched; "" when there is none. */
        public String url;
        /** The server asks the SDK to stop. */
        public boolean forceStop;
    }
}
