/*
 * Gathers device and user attributes into JSON objects and can pack both into one URL-safe Base64
 * string. getEncodedInfo nests the results of getDeviceInfo and getUserInfo, which query system
 * services and helper utilities field by field. The IMEI, MAC and screen sides are cached in
 * static fields shared by all instances. An empty or zero cached value is looked up again on the
 * next call. Failures are caught and printed, which leaves a JSON object partly filled or the
 * encoded string empty.
 */
package com.xiaomi.ad.core;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.ad.framework.core.utils.ContextUtils;
import com.xiaomi.ad.framework.core.utils.CryptoUtils;
import com.xiaomi.ad.framework.core.utils.NetworkUtils;
import com.xiaomi.ad.framework.core.utils.RegionUtils;
import com.xiaomi.ad.sdk.SdkConfig;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Device Information.
 */
public class DeviceInfo {
    /**
     * An empty string or 0 in these caches means the value has not been resolved yet.
     */
    private static String cachedImei = "";
    private static String cachedMac = "";
    private Context context;
    private static int cachedShortSide = 0;
    private static int cachedLongSide = 0;

    public DeviceInfo(Context context) {
        this.context = ContextUtils.getAppContext(context);
    }

    /**
     * 获取设备信息。
     *
     * @return 设备信息Json对象
     */
    public JSONObject getDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            // The short and long sides are reported, so the values do not swap on rotation. For
            // example, a 1920x1080 landscape display gives screenWidth 1080 and screenHeight 1920.
            object.put("screenWidth", getShortSide());
            object.put("screenHeight", getLongSide());
            object.put("screenDensity", context.getResources().getDisplayMetrics().density + "");
            object.put("model", Build.MODEL);
            object.put("device", Build.DEVICE);
            object.put("androidVersion", ContextUtils.getAndroidVersion(context));
            object.put("miuiVersion", ContextUtils.getMiuiVersion());
            object.put("bc", getChannelCode());
            object.put("make", Build.MANUFACTURER.toLowerCase(Locale.US));
            object.put("isInter", RegionUtils.isInternational());
            object.put("os", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 获取渠道代码，A，S或D，都不符合时返回空字符串
     */
    public static String getChannelCode() {
        // The checks run in the order A, S, D, and the first one that is true wins.
        if (RegionUtils.isChannelA()) {
            return "A";
        } else if (RegionUtils.isChannelS()) {
            return "S";
        } else if (RegionUtils.isChannelD()) {
            return "D";
        } else {
            return "";
        }

    }

    /**
     * 获取用户信息。
     *
     * @return 用户信息Json对象
     */
    public JSONObject getUserInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("imei", getImei());
            object.put("mac", getMacAddress());
            object.put("language", ContextUtils.getLanguage());
            object.put("country", ContextUtils.getCountry());
            object.put("customization", ContextUtils.getCustomization());
            object.put("connectionType", getConnectionType());
            object.put("ip", NetworkUtils.getIpAddress());
            object.put("androidId", ContextUtils.getAndroidId(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 生成请求所需的nonce。
     *
     * @return 生成的nonce字符串
     */
    public String generateNonce() {
        // The Random is seeded with the same millisecond value that the double is added to, so the
        // hashed input depends only on the clock. Two calls within one millisecond return the same
        // nonce.
        long currTime = System.currentTimeMillis();
        Random r = new Random(currTime);
        return CryptoUtils.hash(String.valueOf(currTime + r.nextDouble()));
    }

    /**
     * 获取设备编码信息。
     *
     * @return 设备编码信息
     */
    public String getEncodedInfo() {
        JSONObject object = new JSONObject();
        String encodedInfo = "";
        try {
            object.put("deviceInfo", getDeviceInfo());
            object.put("userInfo", getUserInfo());
            // The JSON text is encoded with URL_SAFE, which uses - and _ instead of + and /, and
            // with NO_WRAP, which adds no line breaks, so the result is one line fit for a URL.
            // Any exception leaves the empty string.
            encodedInfo = Base64.encodeToString(object.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {

        }
        return encodedInfo;
    }

    /**
     * 获取当前网络类型。
     *
     * @return 网络类型名称
     */
    public String getConnectionType() {
        // A null type, NONE, or any unlisted value ends at the empty string below.
        NetworkType type = NetworkUtils.getNetworkType(context);
        if (type != null) {
            if (type == NetworkType.WIFI) {
                return "wifi";
            } else if (type == NetworkType.MN2G) {
                return "2g";
            } else if (type == NetworkType.MN3G) {
                return "3g";
            } else if (type == NetworkType.MN4G) {
                return "4g";
            }
        }
        return "";
    }

    private int getShortSide() {
        // The value is recomputed on each call until it comes out nonzero.
        if (cachedShortSide == 0) {
            cachedShortSide = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        }
        return cachedShortSide;
    }

    private int getLongSide() {
        if (cachedLongSide == 0) {
            cachedLongSide = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        }
        return cachedLongSide;
    }

    public String getImei() {
        if (TextUtils.isEmpty(cachedImei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId can throw, for example SecurityException without the phone-state
                // permission. The catch then leaves the cache empty, and the next call tries
                // again.
                String imei = tm.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    // Only the hash is cached or returned, never the raw identifier.
                    cachedImei =  CryptoUtils.hash(imei);
                } else if (SdkConfig.debugEnabled) {
                    cachedImei = CryptoUtils.hash("865182020044514");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The result is lowercased on every return, whatever the case of the hash output.
        return cachedImei.toLowerCase();
    }

    public String getMacAddress() {
        if (TextUtils.isEmpty(cachedMac)) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // Unlike the IMEI, the MAC is cached and returned as reported, without hashing. A
                // null WifiManager or connection info is caught, and an empty string is returned.
                String mac = wifiManager.getConnectionInfo().getMacAddress();
                if (!TextUtils.isEmpty(mac)) {
                    cachedMac = mac;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cachedMac;
    }
}
