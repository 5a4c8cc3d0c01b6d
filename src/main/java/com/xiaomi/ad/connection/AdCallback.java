/*
 * Receives the result of an asynchronous ad load: a JSON string on success, or a status on
 * failure.
 */
package com.xiaomi.ad.connection;

import com.xiaomi.ad.model.AdStatus;

public interface AdCallback {

    public void onSuccess(String adData);
    public void onFailure(AdStatus error);
}
