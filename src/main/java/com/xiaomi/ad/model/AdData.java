package com.xiaomi.ad.model;

import org.json.JSONObject;

/**
 * A native ad: its content as the server sent it (kept as the raw JSON), the position it was
 * served for and how long it may be cached.
 */
public class AdData extends BaseAd {
    private static final String KEY_POSITION_ID = "positionId";
    private static final String KEY_CACHE_DURATION = "cacheDuration";

    private final String positionId;
    /** Milliseconds; 0 when the server gives none, so the ad is not kept. */
    private final long cacheDuration;

    private AdData(JSONObject content) {
        super(content);
        positionId = content.optString(KEY_POSITION_ID);
        cacheDuration = content.optLong(KEY_CACHE_DURATION);
    }

    /** An ad from its content (the "value" of the server's entry). */
    public static AdData fromJson(JSONObject content) {
        return new AdData(content);
    }

    /** Takes the id from the server's entry around the content. */
    AdData applyAdJson(JSONObject entry) {
        adId = entry.optLong(JSON_KEY_ID);
        return this;
    }

    @Override
    public BaseAd buildFromJson(JSONObject jsonObject) {
        return fromJson(jsonObject);
    }

    @Override
    public String getTypeName() {
        return "native";
    }

    public String getPositionId() {
        return positionId;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public String toJsonString() {
        return toJson().toString();
    }
}
