/*
 * Sends one statistics hit as an HTTP GET from a background thread. run collects fixed and device
 * values into a map and adds a JSON ext field with the package name. It then turns the map into a
 * URL-encoded query string appended to SdkConfig.statsUrl, and opens the connection only to read
 * the response code. Every failure is logged and dropped, with no retry.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.sdk.SdkConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class StatisticsThread extends Thread {

    final Context appContext;

    final String appId;

    StatisticsThread(Context context, String appId) {
        super();
        this.appContext = context;
        this.appId = appId;
    }

    @Override
    public void run() {
        try {

            // HashMap iteration order is unspecified, so the order of parameters in the query can
            // differ between runs.
            HashMap<String, String> paramsMap = new HashMap<String, String>();

            paramsMap.put("ac", "bid522");

            paramsMap.put("ver", AdUtils.getVersionName(appContext));

            paramsMap.put("appid", appId);

            paramsMap.put("imei", AdUtils.getImei(appContext));

            paramsMap.put("channelId", "miuiad");

            paramsMap.put("ua", AdUtils.getUserAgent());

            paramsMap.put("jarver", "na");

            JSONObject extJson = new JSONObject();

            extJson.put("packageName", appContext.getPackageName());

            extJson.put("from", "miadgamesdk");

            paramsMap.put("ext", extJson.toString());

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // The separator is written before the empty-value check, so a skipped entry after
                // the first still leaves its "&".
                if (sb.length() > 0) {
                    sb.append("&");
                }

                // Entries with a null or empty value are left out entirely, key included.
                if (!TextUtils.isEmpty(entry.getValue())) {
                    sb.append(entry.getKey()).append("=");

                    try {
                        sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    } catch (Exception e) {
                        // If encoding fails, the key is still written, with an empty value.
                        sb.append("");
                        AdLogger.error("MiGameStatistics", "sendMiGameDAU e : ", e);
                    }
                }
            }
            // The query string is appended to statsUrl as is, with no "?" added here.
            URL url = new URL(SdkConfig.statsUrl + sb.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Reading the response code sends the request; the body is never read.
            int statusCode = urlConnection.getResponseCode();
            if (SdkConfig.debugEnabled) {
                AdLogger.error("MiGameStatistics", "statusCode:" + statusCode);
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            AdLogger.error("MiGameStatistics", "sendMiGameDAU e : ", e);
        }
    }
}
