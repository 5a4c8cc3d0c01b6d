/*
 * Task run by AdConnection.load on the executor. It fetches the AdManager singleton, makes the
 * blocking request, and passes the result back to its connection.
 */
package com.xiaomi.ad.connection;

import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdStatus;

class AdTask implements Runnable {
    final AdConnection connection;

    AdTask(AdConnection connection) {
        this.connection = connection;
    }

    public void run () {
        try {
            AdLogger.d("Connection","onAdTask");
            AdManager adManager = AdManager.getInstance(connection.context);
            if (adManager != null ) {
                this.connection.handleAdResponse(adManager.requestAd(this.connection.adRequest));
            } else {
                this.connection.notifyError(AdStatus.ERROR_SDK_NOT_READY);
            }
        } catch (Exception e) {
            AdLogger.e("Connection", "AdTask error", e);
            e.printStackTrace();
            this.connection.notifyError(AdStatus.ERROR_UNKNOWN);
        }
    }
}
