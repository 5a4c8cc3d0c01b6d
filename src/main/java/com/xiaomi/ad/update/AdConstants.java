/*
 * Holds two fixed name strings shared as constants by the update package.
 */
package com.xiaomi.ad.update;

public class AdConstants {
    public static final String SYSTEM_AD_NAME = "SystemAd";
    public static final String AD_SERVER_NAME = "AdServer";
}
