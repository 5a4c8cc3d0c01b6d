/*
 * Sends a daily-active report for the app id every 12 hours while the thread lives.
 */
package com.xiaomi.ad;

final class DailyReportThread extends Thread {

    final String appId;

    DailyReportThread(String appId) {
        super();
        this.appId = appId;
    }

    @Override
    public void run() {
        try {

            while (true) {
                AdUtils.sendDailyActive(AdSdk.appContext, appId);

                // 3600 * 12 * 1000 = 43,200,000 ms, i.e. 12 hours.
                sleep(3600 * 12 * 1000L);
            }
        } catch (Throwable t) {
            // An interrupt or any failure ends the loop for good.
            t.printStackTrace();
        }
    }

}
