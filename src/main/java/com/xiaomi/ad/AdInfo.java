/*
 * Immutable pair of an ad id and the position id it was requested for; NewsFeedAd uses both to
 * find the cached AdData.
 */
package com.xiaomi.ad;

public class AdInfo {
    private long adId;
    private String positionId;

    public AdInfo(long adId,String positionId) {
        this.adId = adId;
        this.positionId = positionId;
    }

    public long getAdId(){
        return adId;
    }

    public String getPositionId(){
        return positionId;
    }
}
