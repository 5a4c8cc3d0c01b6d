/*
 * Models an ad lifecycle event as an integer type code plus an optional ad, and converts it to and
 * from a JSON object with the keys "type" and "adInfo". fromJson delegates to a private
 * constructor that reads the type and hands any nested adInfo object to BaseAd.parse. toJson
 * writes the type, and adds the ad's own JSON only when an ad is present. Both directions catch
 * and log any exception, so malformed input yields a partly filled event instead of an error.
 * typeToString turns codes into readable names, which toString uses for logging.
 */
package com.xiaomi.ad.model;

import org.json.JSONObject;

import com.xiaomi.ad.framework.core.utils.AdLogger;

/**
 * describe the detail of the AdEvent
 */
public class AdEvent {

    /**
     * The codes are sparse: 5, 11, 13 and 14 have no constant, and typeToString reports any such
     * value as UNKNOWN.
     */
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_CLICK = 1;
    public static final int TYPE_SKIP = 2;
    public static final int TYPE_FINISH = 3;
    public static final int TYPE_INTERRUPT = 4;
    public static final int TYPE_APP_START_DOWNLOAD = 6;
    public static final int TYPE_APP_DOWNLOAD_SUCCESS = 7;
    public static final int TYPE_APP_DOWNLOAD_FAIL = 8;
    public static final int TYPE_APP_INSTALL_START = 9;
    public static final int TYPE_APP_INSTALL_SUCCESS = 10;
    public static final int TYPE_LOAD_FAIL = 12;
    public static final int TYPE_APP_INSTALL_FAIL = 15;
    public static final int TYPE_APP_FIRST_LAUNCH = 16;
    public static final int TYPE_APP_DOWNLOAD_CANCEL = 17;
    public static final int TYPE_LOAD = 18;

    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_AD_INFO = "adInfo";

    public static final String LOG_TAG = "AdEvent";

    /**
     * Kept as a plain int, so any number read from JSON is accepted, including codes that have no
     * constant.
     */
    public int eventType;

    public BaseAd adInfo;

    /**
     * create an event of the given type for an ad
     */
    public AdEvent(int eventType, BaseAd adInfo) {
        this.eventType = eventType;
        this.adInfo = adInfo;
    }

    /**
     * @param jsonObject json content
     * @return AdEvent including type and ad message
     */
    public static AdEvent fromJson(JSONObject jsonObject) {
        return new AdEvent(jsonObject);
    }

    /**
     * parse the event of ad message
     *
     * @param jsonObject json content of the event
     */
    private AdEvent(JSONObject jsonObject) {
        try {
            // getInt throws when "type" is missing or not numeric; the catch then leaves eventType
            // at 0, which reads as TYPE_VIEW, and leaves adInfo null.
            eventType = jsonObject.getInt(JSON_KEY_TYPE);
            if (jsonObject.has(JSON_KEY_AD_INFO)) {
                // BaseAd.parse returns null unless the nested adType (0 when absent) equals
                // AD_NATIVE's code, or when its own parsing fails. So adInfo can stay null even
                // though the key exists.
                adInfo = BaseAd.parse(jsonObject.getJSONObject(JSON_KEY_AD_INFO));
            }
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "AdEvent", e);
        }
    }

    /**
     * @return AdEvent json object
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_TYPE, eventType);
            if (adInfo != null) {
                json.put(JSON_KEY_AD_INFO, adInfo.toJson());
            }
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "toJson", e);
        }
        // The object is returned even after a failure, so callers may get one that holds only the
        // type.
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * @return type name of the event
     */
    @Override
    public String toString() {
        return getTypeName();
    }

    /**
     * Used by getTypeName and toString; for example, 18 gives "LOAD" and 5 gives "UNKNOWN".
     */
    public static String typeToString(int eventType) {
        switch (eventType) {
            case TYPE_VIEW:
                return "VIEW";
            case TYPE_CLICK:
                return "CLICK";
            case TYPE_SKIP:
                return "SKIP";
            case TYPE_FINISH:
                return "FINISH";
            case TYPE_INTERRUPT:
                return "INTERRUPT";
            case TYPE_APP_START_DOWNLOAD:
                return "APP_START_DOWNLOAD";
            case TYPE_APP_DOWNLOAD_SUCCESS:
                return "APP_DOWNLOAD_SUCCESS";
            case TYPE_APP_DOWNLOAD_FAIL:
                return "APP_DOWNLOAD_FAIL";
            case TYPE_APP_INSTALL_START:
                return "APP_INSTALL_START";
            case TYPE_APP_INSTALL_SUCCESS:
                return "APP_INSTALL_SUCCESS";
            case TYPE_LOAD_FAIL:
                return "LOAD_FAIL";
            case TYPE_APP_DOWNLOAD_CANCEL:
                return "APP_DOWNLOAD_CANCEL";
            case TYPE_APP_INSTALL_FAIL:
                return "TYPE_APP_INSTALL_FAIL";
            case TYPE_APP_FIRST_LAUNCH:
                return "TYPE_APP_FIRST_LAUNCH";
            case TYPE_LOAD:
                return "LOAD";
            default:
                return "UNKNOWN";
        }
    }

    public String getTypeName() {
        return typeToString(eventType);
    }
}
