package com.xiaomi.ad.model;

import org.json.JSONObject;

import com.xiaomi.ad.framework.core.utils.AdLogger;

/**
 * @Description: describe the abstract data
 */

public abstract class BaseAd {

    public static final String JSON_KEY_ID = "id";
    protected long adId;
    private String rawJson;
    private AdType adType;
    public static final String LOG_TAG = "Ad";

    /**
     * keep the raw ad message
     *
     * @param jsonObject json content of the ad
     */
    protected BaseAd(JSONObject jsonObject) {
        rawJson = jsonObject.toString();
        // Only AdData subclasses get a type; other subclasses keep adType null, so toJson leaves
        // out the adType key.
        if (this instanceof AdData) {
            adType = AdType.AD_NATIVE;
        }
    }

    /**
     * @param jsonObject json content
     * @return Base Ad, or null if it could not be parsed
     */
    public static BaseAd parse(JSONObject jsonObject) {
        BaseAd baseAd = null;
        try {
            // optInt gives 0 for a missing key, and 0 is AD_NATIVE, so input without adType is
            // parsed as native.
            int adType = jsonObject.optInt("adType");
            String value = jsonObject.optString("value");
            if (AdType.AD_NATIVE.getCode() == adType) {
                // value holds JSON as a string; if it is missing or malformed, this throws, the
                // exception is logged, and parse returns null.
                baseAd = AdData.fromJson(new JSONObject(value)).applyAdJson(jsonObject);
            }

        } catch (Exception e) {
            AdLogger.warn(LOG_TAG, "parseJson", e);
        }
        return baseAd;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", adId);
            // The raw JSON is written as a string, which is the form parse reads back from value.
            jsonObject.put("value", rawJson);
            if (adType != null) {
                jsonObject.put("adType", adType.getCode());
            }
        } catch (Exception e) {
            AdLogger.warn(LOG_TAG, "toJson", e);
        }
        return jsonObject;
    }

    /**
     * @return the raw json this ad was created from
     */
    public String getRawJson() {
        return rawJson;
    }

    /**
     * @return return type of the ad
     */
    public AdType getAdType() {
        return adType;
    }

    public abstract BaseAd buildFromJson(JSONObject jsonObject);

    public abstract String getTypeName();

}
