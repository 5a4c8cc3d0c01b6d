/*
 * Checks DateUtils' timestamp strings wrapped in a prefix and suffix, and its ordering of date
 * strings parsed with a pattern.
 */
package org.peltevia.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.AppConstants;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void timestampStringsAndTheirOrder() throws Exception {
        assertTrue(DateUtils.wrapWithTimestamp("IMG_", ".jpg").matches("IMG_\\d{14}\\.jpg"));
        // A null prefix and suffix add nothing.
        assertTrue(DateUtils.wrapWithTimestamp(null, null).matches("\\d{14}"));
        // The millis form has 17 digits: the 14 above plus 3 for milliseconds.
        assertTrue(DateUtils.wrapWithCurrentMillis("v", "").matches("v\\d{17}"));
        TimeZone zone = TimeZone.getDefault();
        try {
            // The stamp follows the default zone, so UTC is set for the fixed instant and the old
            // zone is restored in finally.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // 1700000000123 ms is 2023-11-14 22:13:20.123 UTC.
            assertEquals("a20231114221320123b", DateUtils.wrapWithMillis("a", "b", 1700000000123L));
        } finally {
            TimeZone.setDefault(zone);
        }
        String format = AppConstants.DATE_TIME_FORMAT;
        assertTrue(DateUtils.compareDates("20231114221320", "20231114221321", format) < 0);
        assertTrue(DateUtils.compareDates("20240101000000", "20231231235959", format) > 0);
        assertEquals(0, DateUtils.compareDates("20240101000000", "20240101000000", format));
    }

    @Test(expected = ParseException.class)
    public void unreadableDateIsAnError() throws Exception {
        // The first string matches the pattern but "yesterday" does not, and the ParseException
        // must reach the caller.
        DateUtils.compareDates("2024-01-01", "yesterday", "yyyy-MM-dd");
    }
}
