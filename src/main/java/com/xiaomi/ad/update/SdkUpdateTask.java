/*
 * Builds an upgrade-check request for one named SDK and turns the server's JSON reply into a
 * ResponseResult. It fills in the hooks that BaseRequestTask overrides require: an always-on
 * enable switch, the request URL and parameters, and a reply parser that gives null on bad input.
 */
package com.xiaomi.ad.update;

import android.content.Context;

import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.core.DeviceInfo;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.sdk.SdkConfig;

import org.json.JSONObject;

public class SdkUpdateTask extends BaseRequestTask {
    private static final String TAG = "SdkUpdater";
    private String sdkName;
    private Context appContext;

    public static final String API_LEVEL_KEY = "apiLevel";
    public static final String NAME_KEY = "name";
    public static final String SDK_VERSION_KEY = "sv";
    public static final String PACKAGE_NAME_KEY = "packageName";
    public static final String CLIENT_INFO_KEY = "c";

    public SdkUpdateTask(Context context, String sdkName) {
        this.sdkName = sdkName;
        // Keeps the application context rather than the caller's, so the task does not hold on to
        // a shorter-lived context such as an Activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void fillRequest(RequestParams request, int netType) {
        request.url = SdkConfig.getUpgradeUrl();
        request.addParam(NAME_KEY, sdkName);
        request.addParam(PACKAGE_NAME_KEY, appContext.getPackageName());
        // Concatenating with an empty string turns the version into its text form for the
        // parameter map.
        request.addParam(SDK_VERSION_KEY, "" + AdSdk.VERSION);
        request.addParam(API_LEVEL_KEY, "1");
        DeviceInfo deviceInfo = new DeviceInfo(this.appContext);
        // Sends the device details in their encoded form; the readable user info is used only in
        // the debug log below.
        request.addParam(CLIENT_INFO_KEY, deviceInfo.getEncodedInfo());

        // Device user info and the full request are logged only when debugging is on.
        if (SdkConfig.debugEnabled) {
            AdLogger.log(TAG, "client info " + deviceInfo.getUserInfo());
            AdLogger.log(TAG, "request " + request.toString());
        }
    }

    @Override
    protected ResponseResult parseResponse(String response) {
        try {
            AdLogger.log(TAG, "result = " + response);
            ResponseResult responseResult = new ResponseResult();
            // A reply that is not a JSON object throws here, so the method returns null instead of
            // a result, and callers must handle null.
            JSONObject jsonObject = new JSONObject(response);
            // optString gives an empty string when "lUrl" is missing, so the url is never null.
            responseResult.url = jsonObject.optString("lUrl");
            // A missing "forcestop" defaults to 0, so the flag is true only when the server sends
            // exactly 1.
            responseResult.forceStop = jsonObject.optInt("forcestop", 0) == 1;
            return responseResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
