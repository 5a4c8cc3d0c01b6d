/*
 * Reports the device's connection kind as a NetworkType and its own IPv4 address. Both methods
 * catch every exception and return a fallback ("" or NONE) instead of throwing, logging the cause
 * only at debug level.
 */
package com.xiaomi.ad.framework.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.xiaomi.ad.core.NetworkType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network: its kind and its own address.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** The first IPv4 address of a non-loopback interface, or "" when there is none. */
    public static String getIpAddress() {
        try {
            // Interfaces are searched in the order the system lists them, so on a device with both
            // Wi-Fi and mobile data the first one listed wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface that has only IPv6 is passed
                    // over.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // An error here, such as failing to list the interfaces, falls through to the ""
            // below.
            AdLogger.debug("NetworkUtils", "getIpAddress", e);
        }
        return "";
    }

    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that exists but is not connected yet, both count as
            // offline.
            if (info == null || !info.isConnected()) {
                return NetworkType.NONE;
            }
            // Wi-Fi is tested before the subtype, because the subtype only describes mobile
            // connections.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            }
            // Only the five listed older radio types count as 2G and only LTE as 4G; every other
            // subtype, including an unknown one, is reported as MN3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetworkType.MN2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkType.MN4G;
                default:
                    return NetworkType.MN3G;
            }
        } catch (Exception e) {
            AdLogger.debug("NetworkUtils", "getNetworkType", e);
            // For example, a SecurityException from a missing network-state permission ends here
            // and reports NONE.
            return NetworkType.NONE;
        }
    }
}
