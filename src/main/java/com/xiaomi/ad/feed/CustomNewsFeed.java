/*
 * Describes a custom news-feed ad layout and serializes it to JSON. The description holds a type,
 * a layout, title and summary ids, image id lists and install and popularize values. Values are
 * collected through the nested Builder, copied into the object by the private constructor, and
 * read back only through toJsonObject. adType selects one of three image lists (big 0, small 1,
 * group 2). The builder accepts only the list that matches its type, and the JSON carries only
 * that list next to the common fields.
 */
package com.xiaomi.ad.feed;

import android.util.Log;

import com.xiaomi.ad.framework.core.utils.AdLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomNewsFeed {
    /**
     * Keys of the JSON produced by toJsonObject.
     */
    private static final String KEY_AD_TYPE = "adType";
    private static final String KEY_AD_LAYOUT = "adLayout";
    private static final String KEY_TITLE_ID = "adTitleId";
    private static final String KEY_SUMMARY_ID = "adSummaryId";
    private static final String KEY_GROUP_IMAGE_ID = "adGroupImageId";
    private static final String KEY_BIG_IMAGE_ID = "adBigImageId";
    private static final String KEY_SMALL_IMAGE_ID = "adSmallImageId";
    private static final String KEY_DISLIKE_ICON_ID = "adDislikeIconId";
    private static final String KEY_IS_INSTALL_APP_ID = "adIsInstallAppId";
    private static final String KEY_APP_INSTALL_ID = "appInstallId";
    private static final String KEY_IS_ENABLE_DISLIKE_ID = "adIsEnableDislikeId";
    private static final String KEY_POPULARIZE_ID = "popularizeId";
    private static final String TAG = "CustomNewsFeedJson";

    /**
     * Allowed adType values; any other value makes toJsonObject return null.
     */
    private static final int TYPE_BIG_PIC = 0;
    private static final int TYPE_SMALL_PIC = 1;
    private static final int TYPE_GROUP_PIC = 2;


    private List<Integer> groupImageIds;
    private List<Integer> bigImageIds;
    private List<Integer> smallImageIds;
    private int adType;
    private int popularizeId;
    private boolean isInstallApp;
    private int adLayout;
    private int titleId;
    private int summaryId;
    private boolean enableDislike = false;
    private int dislikeIconId;
    private int appInstallId;

    /**
     * The type is fixed in the constructor and decides which image setter takes effect. Every
     * setter returns the builder, so calls can be chained.
     */
    public static class Builder {
        private int popularizeId;
        private boolean isInstallApp;
        private int dislikeIconId;
        private List<Integer> groupImageIds = new ArrayList<>();
        private List<Integer> bigImageIds = new ArrayList<>();
        private List<Integer> smallImageIds = new ArrayList<>();
        private int adType;
        private int appInstallId;
        private int summaryId;
        private int titleId;
        private int layout;

        /**
         * adType is not checked here. An unknown value shows up only when toJsonObject returns
         * null.
         */
        public Builder(int adType) {
            this.adType = adType;
        }

        public Builder setIsInstallApp(boolean isInstallApp) {
            this.isInstallApp = isInstallApp;
            return this;
        }

        public Builder setAppInstallId(int appInstallId) {
            this.appInstallId = appInstallId;
            return this;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setSummaryId(int summaryId) {
            this.summaryId = summaryId;
            return this;
        }

        public Builder setPopularizeId(int popularizeId) {
            this.popularizeId = popularizeId;
            return this;
        }

        private Builder setDislikeIconId(int dislikeIconId) {
            this.dislikeIconId = dislikeIconId;
            return this;
        }

        /**
         * A list for the wrong type is ignored, with a debug log. A matching list replaces earlier
         * ids instead of appending. Example: on Builder(2), setGroupImageIds([5, 6]) and then
         * setGroupImageIds([7]) leaves [7]. A null list throws from addAll.
         */
        public Builder setGroupImageIds(List<Integer> groupImageIds) {
            if (adType != TYPE_GROUP_PIC) {
                AdLogger.d(TAG, "adType is not correct, should be TYPE_GROUP_PIC!");
            } else {
                this.groupImageIds.clear();
                this.groupImageIds.addAll(groupImageIds);
            }
            return this;
        }

        /**
         * Same replace-or-ignore rule, applied only when the type is TYPE_BIG_PIC.
         */
        public Builder setBigImageIds(List<Integer> bigImageIds) {
            if (adType != TYPE_BIG_PIC) {
                AdLogger.d(TAG, "adType is not correct, should be TYPE_BIG_PIC!");
            } else {
                this.bigImageIds.clear();
                this.bigImageIds.addAll(bigImageIds);
                Log.e(TAG, "1." + this.bigImageIds);
            }
            return this;
        }

        /**
         * Same replace-or-ignore rule, applied only when the type is TYPE_SMALL_PIC.
         */
        public Builder setSmallImageIds(List<Integer> smallImageIds) {
            if (adType != TYPE_SMALL_PIC) {
                AdLogger.d(TAG, "adType is not correct, should be TYPE_SMALL_PIC!");
            } else {
                this.smallImageIds.clear();
                this.smallImageIds.addAll(smallImageIds);
            }
            return this;
        }

        /**
         * May be called more than once, and every feed built shares this builder's lists.
         */
        public CustomNewsFeed build() {
            return new CustomNewsFeed(this);
        }
    }

    /**
     * The image lists are taken by reference, not copied. Setting images again on the same builder
     * therefore changes feeds that were already built.
     */
    private CustomNewsFeed(Builder builder) {
        adType = builder.adType;
        adLayout = builder.layout;
        titleId = builder.titleId;
        summaryId = builder.summaryId;
        groupImageIds = builder.groupImageIds;
        bigImageIds = builder.bigImageIds;
        smallImageIds = builder.smallImageIds;
        isInstallApp = builder.isInstallApp;
        appInstallId = builder.appInstallId;
        popularizeId = builder.popularizeId;
    }

    /**
     * Returns null for an unknown type or on any exception. Example: a type-1 feed with small ids
     * [3, 4] gives adSmallImageId [3,4], adType 1 and the scalar fields, with no big or group key.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            if (adType == TYPE_BIG_PIC) {
                JSONArray jsonArray = new JSONArray();
                for (int id : bigImageIds) {
                    jsonArray.put(id);
                }
                jsonObject.put(KEY_BIG_IMAGE_ID, jsonArray);
            } else if (adType == TYPE_GROUP_PIC) {
                JSONArray jsonArray = new JSONArray();
                for (int id : groupImageIds) {
                    jsonArray.put(id);
                }
                jsonObject.put(KEY_GROUP_IMAGE_ID, jsonArray);
            } else if (adType == TYPE_SMALL_PIC) {
                Log.e(TAG, "2." + smallImageIds);
                JSONArray jsonArray = new JSONArray();
                for (int id : smallImageIds) {
                    jsonArray.put(id);
                }
                jsonObject.put(KEY_SMALL_IMAGE_ID, jsonArray);
            } else {
                AdLogger.d(TAG, "unknown type");
                return null;
            }


            // Written for every known type after its image array, so these keys are always present
            // when the result is not null.
            jsonObject.put(KEY_AD_TYPE, adType);
            jsonObject.put(KEY_DISLIKE_ICON_ID, dislikeIconId);

            jsonObject.put(KEY_TITLE_ID, titleId);
            jsonObject.put(KEY_SUMMARY_ID, summaryId);
            jsonObject.put(KEY_AD_LAYOUT, adLayout);

            jsonObject.put(KEY_IS_INSTALL_APP_ID, isInstallApp);
            jsonObject.put(KEY_APP_INSTALL_ID, appInstallId);

            jsonObject.put(KEY_POPULARIZE_ID, popularizeId);

            jsonObject.put(KEY_IS_ENABLE_DISLIKE_ID, false);

        } catch (Exception e) {
            AdLogger.d(TAG, "toJsonObject e : ", e);
            jsonObject = null;

        }
        return jsonObject;
    }
}
