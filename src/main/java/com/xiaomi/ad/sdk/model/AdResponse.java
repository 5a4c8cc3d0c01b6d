/*
 * Carries an ad result as a numeric status plus optional AdIntent data, with JSON conversion in
 * both directions. Status 0 means success, and a response built from an AdStatus takes that
 * status's code.
 */
package com.xiaomi.ad.sdk.model;

import com.xiaomi.ad.model.AdIntent;
import com.xiaomi.ad.model.AdStatus;

import org.json.JSONObject;

public class AdResponse {

    public static final int STATUS_OK = 0;

    public static final String KEY_STATUS = "status";
    public static final String KEY_DATA = "data";

    // 状态
    public int status = STATUS_OK;

    // 数据
    public AdIntent data;

    public AdResponse() {

    }

    public AdResponse(AdStatus status) {
        this.status = status.getCode();
    }

    public AdResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // A missing status key counts as success, so only an explicit non-zero status marks a
            // failure.
            this.status = json.optInt(KEY_STATUS, STATUS_OK);
            this.data = AdIntent.fromJson(json.optJSONObject(KEY_DATA));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdResponse fromStatus(AdStatus status) {
        return new AdResponse(status);
    }

    public boolean isSuccess() {
        return status == STATUS_OK;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_STATUS, status);
            // Data is written only when present, and any conversion error is swallowed, leaving
            // the keys already added.
            if (data != null) {
                json.put(KEY_DATA, data.toJson());
            }
        } catch (Exception e) {

        }
        return json;
    }
}
