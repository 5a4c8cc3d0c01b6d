/*
 * Enumerates ad formats, each with an integer code, and converts codes back into constants.
 */
package com.xiaomi.ad.model;

/**
 * describe the different types of ad
 */
public enum AdType {

    AD_NATIVE(0), AD_SPLASH(1), AD_INTERSTITIAL(2), AD_GAME_VIDEO(3), AD_VIDEO(4), AD_BANNER(5), AD_CUSTOM_NEWSFEED(
            6), AD_STANDARD_NEWSFEED(7), AD_UNKNOWN(-1);
    private int code = 0;

    AdType(int code) {
        this.code = code;
    }

    /**
     * An unmatched code such as 8 throws a RuntimeException instead of returning AD_UNKNOWN,
     * unlike AdStatus and ClickType. Only -1 yields AD_UNKNOWN.
     */
    public static AdType fromCode(int code) {
        switch (code) {
            case 0:
                return AD_NATIVE;
            case 1:
                return AD_SPLASH;
            case 2:
                return AD_INTERSTITIAL;
            case 3:
                return AD_GAME_VIDEO;
            case 4:
                return AD_VIDEO;
            case 5:
                return AD_BANNER;
            case 6:
                return AD_CUSTOM_NEWSFEED;
            case 7:
                return AD_STANDARD_NEWSFEED;
            case -1:
                return AD_UNKNOWN;
        }
        throw new RuntimeException("adType " + code + " not found");
    }

    public int getCode() {
        return code;
    }
}
