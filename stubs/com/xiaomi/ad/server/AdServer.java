package com.xiaomi.ad.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad server of the SDK's "AdServer" plugin (not served). getAd answers a request
 * with as many ads as it asks for, built from the request itself: none without a position.
 */
public class AdServer {
    private static AdServer instance;
    private static long nextId = 1;

    public static synchronized AdServer getInstance(Context context) {
        if (instance == null) {
            instance = new AdServer();
        }
        return instance;
    }

    /** The request is AdRequest's JSON; the answer is AdResponse's (status, data: AdIntent). */
    public String getAd(String request) throws Exception {
        JSONObject req = new JSONObject(request);
        String pos = req.optString("pos");
        int count = pos.isEmpty() ? 0 : req.optInt("adCount");
        JSONArray ads = new JSONArray();
        for (int i = 0; i < count; i++) {
            long id;
            synchronized (AdServer.class) {
                id = nextId++;
            }
            JSONObject content = new JSONObject()
                    .put("positionId", pos)
                    .put("title", "Ad " + id + " for " + pos)
                    .put("cacheDuration", 30 * 60 * 1000L);
            ads.put(new JSONObject().put("id", id).put("adType", 0).put("value", content.toString()).toString());
        }
        JSONObject data = new JSONObject().put("adType", req.optInt("adType")).put("adInfoList", ads);
        return new JSONObject().put("status", 0).put("data", data).toString();
    }
}
