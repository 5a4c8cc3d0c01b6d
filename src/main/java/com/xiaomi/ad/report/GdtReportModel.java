/*
 * Holds the tracking URLs of one ad. A monitor URL list is supplied by the caller. Start-download,
 * finish-download and start-install lists are read from the ad's JSON. parse checks its inputs
 * before building the model. Each URL getter returns only the first entry of its list, or null
 * with an error log when the list is empty. The landing and download URLs are plain fields that
 * parsing never fills.
 */
package com.xiaomi.ad.report;

import android.text.TextUtils;

import com.xiaomi.ad.framework.core.utils.AdLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GdtReportModel {

    private static final String TAG = "GDTReportModel";
    private String landingUrl;
    private String downloadUrl;
    private String adId;
    private List<String> monitorUrls;
    private List<String> startDownloadUrls;
    private List<String> finishDownloadUrls;
    private List<String> startInstallUrls;

    private static final String KEY_START_DOWNLOAD_URLS = "startDownloadMonitorUrls";
    private static final String KEY_FINISH_DOWNLOAD_URLS = "finishDownloadMonitorUrls";
    private static final String KEY_START_INSTALL_URLS = "startInstallMonitorUrls";

    /**
     * Only reached through parse, so the JSON, the ad id and the monitor list are already known to
     * be present. A missing array gives an empty list, not null.
     */
    private GdtReportModel (JSONObject dataJson,String adId,List<String> monitorUrls) {
        this.adId = adId;
        this.monitorUrls = monitorUrls;
        startDownloadUrls = parseUrls(dataJson.optJSONArray(KEY_START_DOWNLOAD_URLS));
        finishDownloadUrls = parseUrls(dataJson.optJSONArray(KEY_FINISH_DOWNLOAD_URLS));
        startInstallUrls = parseUrls(dataJson.optJSONArray(KEY_START_INSTALL_URLS));
    }

    /**
     * Returns null if the JSON or monitor list is null, the ad id is null or empty, or the monitor
     * list is empty. The model keeps the caller's monitor list itself.
     */
    public static GdtReportModel parse (JSONObject dataJson, String adId, List<String> monitorUrls) {
        if (dataJson == null || TextUtils.isEmpty(adId) || monitorUrls == null || monitorUrls.isEmpty()) {
            AdLogger.e(TAG, "parseData error");
            return null;
        }
        return new GdtReportModel(dataJson, adId, monitorUrls);
    }

    /**
     * 只保留以 http 开头的非空地址
     */
    private List<String> parseUrls (JSONArray jsonArray) {
        List<String> urls = new ArrayList<>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for(int i=0;i<length;i++){
                String url = jsonArray.optString(i);
                if (!TextUtils.isEmpty(url) && url.startsWith("http")){
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Only the first monitor URL is returned; the others are kept but never exposed.
     */
    public String getMonitorUrl(){
        if (monitorUrls == null || monitorUrls.isEmpty()){
            AdLogger.e(TAG, "monitorUrls is null");
            return null;
        }
        return monitorUrls.get(0);
    }

    public String getStartDownloadUrl(){
        if (startDownloadUrls == null || startDownloadUrls.isEmpty()){
            AdLogger.e(TAG, "startDownloadUrls is null");
            return null;
        }
        return startDownloadUrls.get(0);
    }

    public String getFinishDownloadUrl(){
        if (finishDownloadUrls == null || finishDownloadUrls.isEmpty()){
            AdLogger.e(TAG, "finishDownloadUrls is null");
            return null;
        }
        return finishDownloadUrls.get(0);
    }

    public String getStartInstallUrl(){
        if (startInstallUrls == null || startInstallUrls.isEmpty()){
            AdLogger.e(TAG, "startInstallUrls is null");
            return null;
        }
        return startInstallUrls.get(0);
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
