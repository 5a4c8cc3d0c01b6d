/*
 * Stores one boolean per TextDirection constant in the private SharedPreferences file named
 * SETTINGS, keyed by the constant's name(). getAllFlags and setAllFlags loop over the single-flag
 * methods, so all four use the same file and the same key scheme.
 */
package org.peltevia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.peltevia.TextDirection;

public class PreferenceFlags {

    private static final String PREFS_NAME = "SETTINGS";

    public static boolean getFlag(Context context, TextDirection name) {
        // A key that was never written reads as false.
        return getFlag(context, name, false);
    }

    public static boolean getFlag(Context context, TextDirection name, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Renaming an enum constant changes its key, so a value saved under the old name reads
        // back as the default.
        return settings.getBoolean(name.name(), defaultValue);
    }

    public static void setFlag(Context context, TextDirection name, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but later getFlag calls already see the new value
        // in memory.
        settings.edit().putBoolean(name.name(), value).apply();
    }

    public static ArrayMap<TextDirection, Boolean> getAllFlags(Context context) {
        ArrayMap<TextDirection, Boolean> flags = new ArrayMap<>();
        for (TextDirection flag : TextDirection.values()) {
            flags.put(flag, getFlag(context, flag));
        }
        return flags;
    }

    /**
     * Each entry gets its own edit. A null Boolean value throws on unboxing, after the entries
     * before it are already stored.
     */
    public static void setAllFlags(Context context, Map<TextDirection, Boolean> flags) {
        for (Map.Entry<TextDirection, Boolean> entry : flags.entrySet()) {
            setFlag(context, entry.getKey(), entry.getValue().booleanValue());
        }
    }

}
