/*
 * Callback contract that receives SDK failures as a numeric code or as a message.
 */
package com.xiaomi.ad.sdk;

public interface StatusListener {

    void onErrorCode(int errorCode);

    void onErrorMessage(String msg);
}
