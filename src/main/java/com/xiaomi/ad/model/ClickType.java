/*
 * Enumerates click handling types with the codes 0, 1 and -1, decoded by fromCode.
 */
package com.xiaomi.ad.model;

/**
 * describe the click type
 */
public enum ClickType {

    WEBVIEW(0), DOWNLOAD_CARD(1), UNKNOWN(-1);

    private int code = 0;

    ClickType(int code) {
        this.code = code;
    }

    /**
     * Any code other than 0 or 1 returns UNKNOWN, so -1 still maps back to UNKNOWN.
     */
    public static ClickType fromCode(int code) {

        switch (code) {
            case 0:
                return WEBVIEW;
            case 1:
                return DOWNLOAD_CARD;
            default:
                return UNKNOWN;
        }
    }

    public int getCode() {
        return code;
    }
}
