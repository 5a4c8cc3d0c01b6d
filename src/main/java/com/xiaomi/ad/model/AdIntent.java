/*
 * Holds an ad type code and a list of ad info strings, built from or written to a JSON object with
 * the keys "adType" and "adInfoList". fromJson reads adType (0 when absent) and turns it into an
 * AdType. It passes that type and the same JSON to the private constructor, which stores the code
 * and fills the list. Parsing failures are logged and swallowed at each layer, so fromJson always
 * returns an AdIntent, possibly an empty one.
 */
package com.xiaomi.ad.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.ad.framework.core.utils.AdLogger;

/**
 * describe the AdIntent
 */
public class AdIntent {

    public static final String JSON_KEY_AD_INFO_LIST = "adInfoList";
    public static final String JSON_KEY_AD_TYPE = "adType";
    public static final String LOG_TAG = "AdIntent";


    /**
     * Stays null when the JSON has no adInfoList array; toJson then writes an empty array.
     */
    public List<String> adInfoList;
    /**
     * Defaults to 0 in the no-argument constructor, which is what fromJson returns for null or
     * unparseable input.
     */
    public int adType;

    public AdIntent() {
    }

    public static AdIntent create(AdType adType, JSONObject jsonObject) {
        return new AdIntent(adType, jsonObject);
    }

    /**
     * parse ad message
     */
    private AdIntent(AdType adType, JSONObject jsonObject) {
        // An unknown code such as 9 makes AdType.fromCode throw before this runs, and fromJson
        // then returns the empty intent instead.
        this.adType = adType.getCode();
        parseAdInfoListSafely(jsonObject);
    }

    /**
     * parse json content of ad info list
     *
     * @param jsonObject json content holding the ad info list
     */
    private void parseAdInfoListSafely(JSONObject jsonObject) {
        try {
            readAdInfoList(jsonObject);
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "parseNativeJson", e);
        }
    }

    /**
     * parse the array of json content
     *
     * @param jsonObject json content holding the ad info list
     */
    private void readAdInfoList(JSONObject jsonObject) throws JSONException {
        // optJSONArray yields null when the key is missing or does not hold an array, and the list
        // is then left unset.
        JSONArray jsonArray = jsonObject.optJSONArray(JSON_KEY_AD_INFO_LIST);
        if (jsonArray != null) {
            int length = jsonArray.length();
            // The list is assigned before the loop, so an exception partway through the array
            // keeps the entries already read.
            adInfoList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String adInfoStr = jsonArray.getString(i);
                if (adInfoStr != null) {
                    adInfoList.add(adInfoStr);
                }
            }
        }
    }

    public static AdIntent fromJson(JSONObject jsonObject) {
        AdIntent adIntent = new AdIntent();
        try {
            if (jsonObject != null) {
                int adType = jsonObject.optInt(JSON_KEY_AD_TYPE);
                adIntent = create(AdType.fromCode(adType), jsonObject);
            }
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "fromJson", e);
        }
        return adIntent;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            if (adInfoList != null) {
                int length = adInfoList.size();
                for (int i = 0; i < length; i++) {
                    // Null or empty entries are dropped, so a round trip through JSON may shorten
                    // the list.
                    if (!TextUtils.isEmpty(adInfoList.get(i))) {
                        jsonArray.put(adInfoList.get(i));
                    }
                }
            }
            jsonObject.put(JSON_KEY_AD_TYPE, adType);
            jsonObject.put(JSON_KEY_AD_INFO_LIST, jsonArray);
        } catch (Exception e) {
            // Unlike the parse path, errors here are printed rather than logged through AdLogger,
            // and the partly built object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
