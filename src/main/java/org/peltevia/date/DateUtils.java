/*
 * Formats the current or a given time as a compact digit string, optionally wrapped with a prefix
 * and suffix, and compares two date strings parsed with a pattern the caller gives.
 */
package org.peltevia.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.peltevia.AppConstants;

/**
 * 日期相关操作
 */
public class DateUtils {
    public static String wrapWithTimestamp(String prefix, String postfix) {
        Date now = Calendar.getInstance(AppConstants.DEFAULT_LOCALE).getTime();
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe to
        // share.
        DateFormat df = new SimpleDateFormat(AppConstants.DATE_TIME_FORMAT, AppConstants.DEFAULT_LOCALE);
        // A null prefix or postfix becomes empty, so the text "null" never appears in the result.
        if (prefix == null) {
            prefix = "";
        }
        if (postfix == null) {
            postfix = "";
        }

        return prefix + df.format(now) + postfix;
    }

    public static int compareDates(String dateStr1, String dateStr2, String formatter) throws ParseException {

        DateFormat df = new SimpleDateFormat(formatter, AppConstants.DEFAULT_LOCALE);
        // Text that does not match the pattern throws ParseException, which is passed on to the
        // caller.
        Date date1 = df.parse(dateStr1);
        Date date2 = df.parse(dateStr2);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // The result is negative, zero or positive when the first date is earlier than, equal to
        // or later than the second.
        return cal1.compareTo(cal2);
    }

    /**
     * Like the app's timestamp pattern but with milliseconds added, so it gives seventeen digits.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmssSSS";

    public static final String currentTimestamp() {
        return formatMillis(System.currentTimeMillis());
    }

    public static final String formatMillis(Long datetime) {
        DateFormat d = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        // The Long is unboxed here, so a null datetime throws instead of formatting.
        return d.format(new Date(datetime));
    }

    public static final String wrapWithCurrentMillis(String prefix, String postfix) {
        Long datetime = System.currentTimeMillis();
        return wrapWithMillis(prefix, postfix, datetime);
    }

    public static final String wrapWithMillis(String prefix, String postfix, Long datetime) {
        return prefix + formatMillis(datetime) + postfix;
    }

}
