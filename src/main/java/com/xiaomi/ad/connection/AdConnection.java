/*
 * Runs one ad request off the calling thread and reports its outcome to a callback. load() hands
 * an AdTask to the shared executor. That task calls handleAdResponse or notifyError, which turn
 * the outcome into either a JSON string or an AdStatus for the callback.
 */
package com.xiaomi.ad.connection;

import android.content.Context;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.feed.core.util.ThreadPool;
import com.xiaomi.ad.model.AdStatus;
import com.xiaomi.ad.sdk.model.AdRequest;
import com.xiaomi.ad.sdk.model.AdResponse;

public class AdConnection {
    private static final String TAG = "Connection";
    AdRequest adRequest;
    private AdCallback callback;
    Context context;
    private Runnable task = new AdTask(this);

    public AdConnection(Context context, AdRequest request, AdCallback callback) {
        this.adRequest = request;
        this.callback = callback;
        this.context = context;
    }

    public void load() {
        ThreadPool.EXECUTOR.execute(task);
    }

    /**
     * Success needs a non-null response, non-null data and isSuccess(). A response that fails a
     * check reports the status mapped from its code, and a null response reports ERROR_UNKNOWN.
     */
    void handleAdResponse(AdResponse response) {

        AdLogger.d(TAG,"handleAdResponse ");
        if (response != null && response.data != null && response.isSuccess()) {
            notifySuccess(response.data.toJson().toString());
        } else if (response != null) {
            notifyError(AdStatus.fromCode(response.status));
        } else {
            notifyError(AdStatus.ERROR_UNKNOWN);
        }
    }

    /**
     * Runs on whichever thread executes the task. A null callback drops the result without any
     * log.
     */
    void notifyError(AdStatus error) {
        if (this.callback != null) {
            this.callback.onFailure(error);
        }
    }

    private void notifySuccess(String adResponse) {
        if (this.callback != null) {
            this.callback.onSuccess(adResponse);
        }
    }

}
