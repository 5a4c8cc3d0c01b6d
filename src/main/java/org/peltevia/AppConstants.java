/*
 * Gathers app-wide constants: colours, the default locale, a timestamp pattern, image quality and
 * file extensions, file header bytes, page size, mode and limit numbers, and the key names used to
 * store settings.
 */
package org.peltevia;

import android.graphics.Color;

import java.util.Locale;

public class AppConstants {
    // 常用的颜色
    public static final String RED_COLOR = "#AA0000";
    public static final String DARK_RED_COLOR = "#DD0000";

    /**
     * Read once when the class loads, so a later change of the device locale is not reflected
     * here.
     */
    public static final Locale DEFAULT_LOCALE = Locale.getDefault();
    /**
     * Color.parseColor turns the hex text into an ARGB int when the class loads; for example,
     * "#EEEEEE" becomes an opaque light gray.
     */
    public static final int LIGHT_GRAY_COLOR = Color.parseColor("#EEEEEE");
    public static final int GRAY_COLOR = Color.parseColor("#aaaaaa");

    public static final boolean DEBUG_MODE = false;

    /**
     * Gives fourteen digits, from year through second, with no separators.
     */
    public static final String DATE_TIME_FORMAT = "yyyyMMddHHmmss";

    public static final String CONFIG_NAME = "config";
    public static final String SETTINGS_NAME = "settings";

    public static final int JPG_QUALITY = 90;
    public static final int PNG_QUALITY = 90;
    public static final String JPG_EXT = ".jpg";
    public static final String PNG_EXT = ".png";

    /**
     * getBytes uses the platform default charset; for these three ASCII letters that yields three
     * bytes.
     */
    public static final byte[] EWF_HEADER = "EWF".getBytes();
    public static final byte[] SWF_HEADER = "SWF".getBytes();

    // A4 尺寸
    public static final int A4_WIDTH = 595;
    public static final int A4_HEIGHT = 842;

    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int LIMIT_S = 6;

    public static final String GREEN_FILE_NAME = "green.txt";

    public static final String ANOTHER_WRITER_MSG_KEY = "AnotherWriter_msg";
    /**
     * Stored values are found by this exact key text, so changing its spelling loses access to
     * values saved under the old key.
     */
    public static final String COST_TIME_KEY = "coust_time";
    public static final int DELAY_MS = 500;
    public static final String EDITOR_TYPE_KEY = "editor_type";

    public static final int RETRY_COUNT = 3;

    public static final String SF_LOAD_FILE_KEY = "sf_load_file";
    public static final String USE_WORDS_CACHE_KEY = "use_words_cache";
    public static final String FILE_DIR_ID_KEY = "file_dir_id";
}
