/*
 * Describes one ad request: slot position, ad type, count, screen orientation and timeout. It has
 * chainable setters and converts to and from JSON. toJson writes the same keys the JSONObject
 * constructor reads, so a request can travel as JSON and be rebuilt with the same values.
 */
package com.xiaomi.ad.sdk.model;

import com.xiaomi.ad.internal.core.util.AdConfig;
import com.xiaomi.ad.model.AdType;

import org.json.JSONObject;

public class AdRequest {

    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    private static final int DEFAULT_COUNT = 1;

    private static final String KEY_POS = "pos";
    private static final String KEY_AD_TYPE = "adType";
    private static final String KEY_AD_COUNT = "adCount";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_TIMEOUT = "timeout";

    /**
     * The default timeout is ten times AdConfig.BASE_TIMEOUT, in whatever unit that constant uses.
     */
    public static final int DEFAULT_TIMEOUT = AdConfig.BASE_TIMEOUT*10;

    // 广告类型
    private AdType adType = AdType.AD_UNKNOWN;

    // 应用广告位
    private String pos;

    // 广告个数
    private int adCount = DEFAULT_COUNT;

    // 屏幕方向
    private int orientation = ORIENTATION_PORTRAIT;

    // 超时
    private int timeout = DEFAULT_TIMEOUT;

    public AdRequest() {

    }

    public AdRequest(JSONObject json) {
        // A null JSON leaves the defaults in place: AD_UNKNOWN type, count 1, portrait orientation
        // and DEFAULT_TIMEOUT.
        if (json == null) {
            return;
        }

        try {
            this.pos = json.optString(KEY_POS);
            this.adCount = json.optInt(KEY_AD_COUNT, DEFAULT_COUNT);
            // adType is the only required key, since getInt throws when it is absent. Fields are
            // assigned in order, so pos and adCount are already set, while orientation and timeout
            // keep their defaults.
            this.adType = AdType.fromCode(json.getInt(KEY_AD_TYPE));
            this.orientation = json.optInt(KEY_ORIENTATION, ORIENTATION_PORTRAIT);
            this.timeout = json.optInt(KEY_TIMEOUT, DEFAULT_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdRequest setPos(String pos) {
        this.pos = pos;
        return this;
    }

    public AdRequest setAdType(AdType adType) {
        this.adType = adType;
        return this;
    }

    public AdType getAdType() {
        return adType;
    }


    public String getPos() {
        return pos;
    }


    public int getAdCount() {
        return adCount;
    }

    /**
     * The count is stored as given, with no range check, so zero or negative values pass through.
     */
    public AdRequest setAdCount(int adCount) {
        this.adCount = adCount;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    public AdRequest setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Unlike the other setters, this one returns nothing and cannot be chained.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // If adType is null, getCode throws and the catch returns the object as built so far,
            // which is still empty here.
            json.put(KEY_AD_TYPE, adType.getCode());
            json.put(KEY_POS, pos);
            json.put(KEY_AD_COUNT, adCount);
            json.put(KEY_AD_TYPE, adType.getCode());
            json.put(KEY_ORIENTATION, orientation);
            json.put(KEY_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public final String toJsonString() {
        return toJson().toString();
    }
}
