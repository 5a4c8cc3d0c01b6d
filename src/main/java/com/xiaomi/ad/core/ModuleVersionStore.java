/*
 * Persists integer version numbers for the SDK and for named modules in a private
 * SharedPreferences file, through static methods only. Every call reopens the file by name. Reads
 * return -1 when nothing is stored or when any exception occurs. Writes are queued with apply(),
 * and any failure is silently dropped.
 */
package com.xiaomi.ad.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.ad.framework.core.utils.CryptoUtils;

/**
 * 保存SDK及远程模块的版本号。
 */
public class ModuleVersionStore {
    private static final String PREFS_NAME = "_miad_sdk_module_versions";
    private static final String KEY_SDK_VERSION = "sdk_version";
    private static final String KEY_MODULE_VERSION_SUFFIX = "module_version";

    /**
     * -1 marks that no version is recorded, so callers can tell an absent entry from a stored
     * version 0.
     */
    private static final int DEFAULT_VERSION = -1;

    public static int getSdkVersion(Context context) {
        int version = DEFAULT_VERSION;
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            version = preferences.getInt(KEY_SDK_VERSION, DEFAULT_VERSION);
        } catch (Exception e) {

        }

        return version;
    }

    public static void setSdkVersion(Context context, int version) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putInt(KEY_SDK_VERSION, version).apply();
        } catch (Exception e) {

        }
    }

    public static int getModuleVersion(Context context, String moduleName) {
        int version = DEFAULT_VERSION;
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // The key is derived here exactly as in setModuleVersion, so both methods address the
            // same entry for a given name.
            version = preferences.getInt(moduleVersionKey(moduleName), DEFAULT_VERSION);
        } catch (Exception e) {

        }

        return version;
    }

    public static void setModuleVersion(Context context, String moduleName, int version) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putInt(moduleVersionKey(moduleName), version).apply();
        } catch (Exception e) {

        }

    }

    /**
     * The module key is the CryptoUtils.hashForKey result for the name with "module_version"
     * appended.
     */
    private static String moduleVersionKey(String moduleName) {
        return CryptoUtils.hashForKey(moduleName) + KEY_MODULE_VERSION_SUFFIX;
    }
}
