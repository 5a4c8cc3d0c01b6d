/*
 * Keeps two SDK-wide settings in one private SharedPreferences file: a splash ad configuration
 * string and a first-run flag. A single lazily created instance holds the preferences handle.
 * Reads swallow any exception and fall back to a default: an empty string, or true for first run.
 * Writes go through apply(), which queues the disk write asynchronously.
 */
package com.xiaomi.ad.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.ad.framework.core.utils.ContextUtils;

/**
 * 广告偏好设置管理类，用于管理使用sharedPreference进行存储的内容。
 */
public class AdPreferences {
    private static final String PREFS_NAME = "AdSettings";

    private static final String KEY_SPLASH_CONFIG = "splashconfig";

    private static final String KEY_FIRST_RUN = "firstrun";

    private SharedPreferences preferences;
    Context context;

    private static AdPreferences instance;

    /**
     * Synchronized so that two first callers on different threads cannot each create an instance.
     * Only the Context from the first call is used; later arguments are ignored.
     */
    public static synchronized AdPreferences getInstance(Context contex) {
        if (instance == null) {
            instance = new AdPreferences(contex);
        }
        return instance;
    }

    private AdPreferences(Context context) {
        this.context = ContextUtils.getAppContext(context);
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取闪屏广告配置字符串。
     *
     * @return 闪屏广告配置字符串
     */
    public String getSplashConfig() {
        String config = "";
        try {
            config = preferences.getString(KEY_SPLASH_CONFIG, "");
        } catch (Exception e) {
        }
        return config;
    }

    /**
     * 设置闪屏广告配置字符串。
     *
     * @param confg 闪屏广告配置字符串
     */
    public void setSplashConfig(String confg) {
        // A null or empty config is dropped, so an already stored config cannot be cleared through
        // this method.
        if (!TextUtils.isEmpty(confg)) {
            preferences.edit().putString(KEY_SPLASH_CONFIG, confg).apply();
        }
    }

    /**
     * 判断当前是否第一次运行sdk。
     *
     * @return 第一次运行返回true，反之返回false
     */
    public boolean isFirstRun() {
        boolean firstRun = true;
        try {
            firstRun = preferences.getBoolean(KEY_FIRST_RUN, true);
        } catch (Exception e) {
        }
        return firstRun;
    }

    /**
     * 将第一次运行标记写为false。
     */
    public void markFirstRunComplete() {
        // Once this is written, isFirstRun returns false until the preferences file is cleared.
        preferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();
    }
}
