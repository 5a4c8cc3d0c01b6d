/*
 * Lists ad load outcomes, each with a fixed integer code, and decodes codes back into constants
 * through fromCode.
 */
package com.xiaomi.ad.model;

/**
 * describe the different types of load ad result
 */
public enum AdStatus {

    STATUS_OK(0), ERROR_NO_AD(1), ERROR_NETWORK(2), ERROR_TIMEOUT(3), ERROR_INVALID_RESPONSE(4), ERROR_SERVER(
            5), ERROR_SDK_NOT_READY(6), ERROR_SPLASH_CONFIG_NOT_READY(
            7), ERROR_CREATE_VIEW(8), ERROR_UNKNOWN(1000);
    private int code;

    AdStatus(int code) {
        this.code = code;
    }

    /**
     * Codes 0 to 8 map to their own constant; every other value, including 1000, returns
     * ERROR_UNKNOWN. So getCode followed by fromCode returns the same constant for every value.
     */
    public static AdStatus fromCode(int code) {
        switch (code) {
            case 0:
                return STATUS_OK;
            case 1:
                return ERROR_NO_AD;
            case 2:
                return ERROR_NETWORK;
            case 3:
                return ERROR_TIMEOUT;
            case 4:
                return ERROR_INVALID_RESPONSE;
            case 5:
                return ERROR_SERVER;
            case 6:
                return ERROR_SDK_NOT_READY;
            case 7:
                return ERROR_SPLASH_CONFIG_NOT_READY;
            case 8:
                return ERROR_CREATE_VIEW;
            default:
                return ERROR_UNKNOWN;
        }
    }

    public int getCode() {
        return code;
    }

}
